/*
 * Shows the launch screen: it scales a full-screen background, the logo and the start button to
 * the display, then routes the user onward when start is tapped. onCreate runs UISetUp
 * synchronously to bind views and compute sizes, then checks connectivity and shows a toast when
 * offline. onClickStartButton checks again. With no saved email it offers a dialog to continue as
 * guest, register or log in; otherwise it opens TabActivity directly. The static
 * checkClick.dialog_check is set here and read by TabActivity to choose its first fragment.
 */
package com.talnenia.discoveryjapan;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class StartActivity extends ActionBarActivity {

    Dialog start_dialog;

    Intent myIntent;
    private Context context;
    Window window;
    Drawable bgDrawAble;
    AnimationDrawable LogoAnimation;
    ImageView logo;
    Display display;
    double heightSize, widthSize;
    int height, width;
    int intHeightSize, intWidthSize;
    Point size;
    ProgressBar spinner;
    ResizeImage resize = new ResizeImage();
    Button start, login, register, later;
    /**
     * Holds the ping outcome "true" or "false" written by NetworkTask; it stays null until that
     * task completes, and onClickStartButton only blocks on the exact string "false".
     */
    String networkResult;
    boolean ConnectionStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Marks the start flow as active. The Later button and the saved-email path reset it to 0
        // just before opening TabActivity, whose LoadingTask shows HomeFragment on 0 and
        // ProfileFragment otherwise.
        checkClick.dialog_check = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);


        window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // run() is called directly, so setup finishes on the UI thread before the next lines; it
        // must come first because it assigns start, which is dereferenced right after.
        new UISetUp().run();

        start.setVisibility(View.VISIBLE);
        start.setEnabled(true);
        // context must be set before isNetworkConnected, which calls getSystemService on it.
        context = getApplicationContext();
        ConnectionStatus = isNetworkConnected();
        if(!isNetworkConnected()) Toast.makeText(context, R.string.no_connection, Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds start, logo and spinner and derives pixel sizes from the display. For a 1080 x 1920
     * screen the button becomes 216 high (20% of width) and 960 wide (half the height), and the
     * logo becomes 384 high by 972 wide.
     */
    public class UISetUp implements Runnable {

        @Override
        public void run() {
            start = (Button) findViewById(R.id.startButton);
            logo = (ImageView) findViewById(R.id.logo);
            spinner = (ProgressBar) findViewById(R.id.startProgressBar);
            display = getWindowManager().getDefaultDisplay();
            size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
            heightSize = height * 0.5;
            widthSize = width * 0.2;
            double heightLogoSize = height * 0.2;
            double widthLogoSize = width * 0.9;
            intWidthSize = (int) widthSize;
            intHeightSize = (int) heightSize;
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.bg_app);
            Bitmap iconResize = resize.getResizedBitmap(icon, height, width);
            bgDrawAble = new BitmapDrawable(getResources(), iconResize);
            RelativeLayout background = (RelativeLayout) findViewById(R.id.startActivity);
            background.setBackground(bgDrawAble);

            // Button stuff
            ViewGroup.LayoutParams params = start.getLayoutParams();
            params.height = intWidthSize;
            params.width = intHeightSize;

            //Logo stuff
            ViewGroup.LayoutParams paramsLogo = logo.getLayoutParams();
            paramsLogo.height = (int) heightLogoSize;
            paramsLogo.width = (int) widthLogoSize;

        }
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
        // back from the login or register screen, which hid it
        start.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns true when the Wi-Fi, mobile or currently active network is connected. A null
     * NetworkInfo for one type counts as not connected, so a device lacking that radio can still
     * pass through the others.
     */
    private boolean isNetworkConnected() {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if((wifiNetwork != null && wifiNetwork.isConnected())||(mobileNetwork != null && mobileNetwork.isConnected())||(activeNetwork != null && activeNetwork.isConnected())) {
            return true;
        }
        return false;

    }
    /**
     * Pings ServiceAddress.pingHost() once in a child process. Exit status 0 yields "true", any
     * other status yields "false", and an exception leaves the default "false". onPostExecute runs
     * on the UI thread and stores the result in networkResult.
     */
    private class NetworkTask extends AsyncTask<String, Integer, String>{

        @Override
        protected void onPreExecute(){

        }
        @Override
        protected String doInBackground(String... urls) {
            String str = "false";
            Runtime runtime = Runtime.getRuntime();
            try {
                Process mIpAddrProcess = runtime.exec("ping -c 1 " + ServiceAddress.pingHost());
                int mExitValue = mIpAddrProcess.waitFor();
                Boolean isConnected = (mExitValue == 0);
                str = isConnected.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return str;
        }
        @Override
        protected void onPostExecute(String result){
            networkResult = result;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Proceeds only when a network is connected and the stored ping result is not "false"; a null
     * result passes. An empty saved email means no signed-in user, so the choice dialog is shown.
     */
    public void onClickStartButton(View v) {
        if(isNetworkConnected() && !"false".equals(networkResult)) {
            if(SaveSharedPreference.getEmail(this).isEmpty()) {
                start_dialog = new Dialog(StartActivity.this);
                start_dialog.setTitle("JAPAN DISCOVERY");
                start_dialog.setContentView(R.layout.start_dialog);
                start_dialog.show();

                // The dialog's buttons can only be found after its content view has been set.
                login = (Button) start_dialog.findViewById(R.id.login_start);
                register = (Button) start_dialog.findViewById(R.id.register_start);
                later = (Button) start_dialog.findViewById(R.id.later);
                // Guest path: resets the flag so TabActivity opens on HomeFragment, and passes
                // check 0 so its home button starts disabled. It finishes this activity so back
                // does not return here.
                later.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        start_dialog.dismiss();
                        checkClick.dialog_check = 0;
                        myIntent = new Intent(StartActivity.this.context, TabActivity.class);
                        myIntent.putExtra("check", 0);
                        startActivity(myIntent);
                        finish();

                    }
                });
                // Register and login keep this activity on the back stack and hide the start
                // button, which onResume shows again on return. Extra "1" selects RegisterFragment
                // and "2" selects LoginFragment in StartDialogActivity.
                register.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        start_dialog.dismiss();
                        StartActivity.this.start.setVisibility(View.INVISIBLE);
                        Intent i = new Intent(StartActivity.this.context, StartDialogActivity.class);
                        i.putExtra("Dialog", "1");
                        startActivity(i);
                    }
                });
                login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        start_dialog.dismiss();
                        StartActivity.this.start.setVisibility(View.INVISIBLE);
                        Intent i = new Intent(StartActivity.this.context, StartDialogActivity.class);
                        i.putExtra("Dialog", "2");
                        startActivity(i);
                    }
                });
            } else {
                // A saved email skips the dialog and goes straight to the home tab, the same way
                // the Later button does.
                checkClick.dialog_check = 0;
                myIntent = new Intent(context, TabActivity.class);
                myIntent.putExtra("check", 0);
                startActivity(myIntent);
                finish();
            }
        }else{
            Toast.makeText(context, R.string.no_connection, Toast.LENGTH_SHORT).show();
        }
    }
}
