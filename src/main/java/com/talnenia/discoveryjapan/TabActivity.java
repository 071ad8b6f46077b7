/*
 * Main tabbed screen: a background scaled to the display, a list container sized from the screen
 * height, and two buttons that swap fragments into that container. onCreate loads the win and lose
 * counts from saved preferences and disables the button matching the "check" extra. It then starts
 * LoadingTask, which adds HomeFragment or ProfileFragment depending on checkClick.dialog_check.
 * onSelectFragment handles tab taps while HomeInfo.clickable is 1. onResume replaces the list with
 * a fresh HomeFragment whenever SearchInfo.isClick is 1.
 */
package com.talnenia.discoveryjapan;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class TabActivity extends FragmentActivity {
    private static final String LOG_CAT = "TabActivity";
    Button home_button;
    Button setting_button;
    ProfileInfo info = new ProfileInfo();
    HomeInfo home = new HomeInfo();
    ResizeImage resize = new ResizeImage();
    Display display;
    LinearLayout listLayout;
    int height, width;
    double doubleSize;
    int editTextSize;
    Point size;
    /**
     * Copy of the "check" extra, defaulting to 0 when absent; 0 means home is the current tab.
     */
    int check;
    FragmentTransaction transaction;
    RelativeLayout background;
    Bitmap icon;
    Bitmap iconResize;
    Drawable bgDrawAble;
    ImageLoader imgloader = new ImageLoader(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        //get data info from preference
        info.win = SaveSharedPreference.getWin(this);
        info.lose = SaveSharedPreference.getLose(this);


        //Get Intent check argument to show fragment whether is home or setting
        Intent intent = getIntent();
        check = intent.getIntExtra("check", 0);


        //Resize bg
        display = getWindowManager().getDefaultDisplay();
        size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        // height / 2 is integer division before the multiply, so an odd height rounds down first.
        // A height of 1920 gives 960 * 1.74 = 1670.4, truncated to 1670 pixels for the list
        // container; 1921 gives the same.
        doubleSize = height / 2 * 1.74;
        editTextSize = (int) doubleSize;
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
        iconResize = resize.getResizedBitmap(icon, height, width);
        bgDrawAble = new BitmapDrawable(getResources(), iconResize);
        background = (RelativeLayout) findViewById(R.id.tabActivity);
        background.setBackground(bgDrawAble);


        listLayout = (LinearLayout) findViewById(R.id.listContainer);
        ViewGroup.LayoutParams params = listLayout.getLayoutParams();
        params.height = editTextSize;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        home_button = (Button) findViewById(R.id.button1);
        setting_button = (Button) findViewById(R.id.button2);

        //check = varible to lock the button on TabActivity after each click
        if (check == 0) {
            home_button.setEnabled(false);
            setting_button.setEnabled(true);
        } else {
            home_button.setEnabled(true);
            setting_button.setEnabled(false);
        }

        LoadingTask loadingTask = new LoadingTask();
        loadingTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.finish();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh HomeFragment replaces whatever the container holds, so resuming with the flag at
        // 1 lands on the home list.
        if(SearchInfo.isClick == 1) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            HomeFragment homeFragment = new HomeFragment();
            transaction.replace(R.id.listContainer, homeFragment).commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Chooses the first fragment from the static flag. A value of 0, set by the start screen's
     * guest and saved-email paths, adds HomeFragment; any other value adds ProfileFragment. The
     * fragment is added rather than replaced, and the returned "Done" is not read.
     */
    private class LoadingTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            if (checkClick.dialog_check == 0) {
                // Show home fragment
                FragmentManager fm = getFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                HomeFragment startFragment = new HomeFragment();
                transaction.add(R.id.listContainer, startFragment);
                transaction.commit();
            } else {
                // Show profile fragment
                FragmentManager fm = getFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                ProfileFragment startFragment = new ProfileFragment();
                transaction.add(R.id.listContainer, startFragment);
                transaction.commit();
            }

            return "Done";

        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Does nothing unless HomeInfo.clickable is 1. The tapped view is matched against button1 and
     * button2 by identity; for any other view the plain placeholder Fragment still replaces the
     * container.
     */
    public void onSelectFragment(View view) {
        Fragment newFragment = new Fragment();

        if(HomeInfo.clickable ==1)
        {
            //Harmonizing the number of item to 0.
            if (view == findViewById(R.id.button1)) {
                // These lists are static, so they outlive the previous fragment and are emptied
                // here before the new one is created.
                HomeInfo.name_array.clear();
                HomeInfo.comment_array.clear();
                HomeInfo.id_array.clear();
                HomeInfo.url_array.clear();
                HomeInfo.challengetime_array.clear();
                HomeInfo.category_id_array.clear();
                newFragment = new HomeFragment();
                home_button.setEnabled(false);
                setting_button.setEnabled(true);
                // The home background is decoded and rescaled to the screen again each time home
                // is chosen.
                icon = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
                iconResize = resize.getResizedBitmap(icon, height, width);
                bgDrawAble = new BitmapDrawable(getResources(), iconResize);
                background.setBackground(bgDrawAble);
            } else if (view == findViewById(R.id.button2)) {
                home_button.setEnabled(true);
                setting_button.setEnabled(false);
                // An empty saved user name means nobody is signed in, so the settings tab shows
                // the login form instead of the profile.
                if ((SaveSharedPreference.getUserName(this)).length() == 0) {
                    newFragment = new LoginFragment();
                } else {
                    newFragment = new ProfileFragment();
                }
            }

            // Replace rather than add, so only one fragment occupies the container after each tap.
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.listContainer, newFragment);
            transaction.commit();
        }

    }

}
