/*
 * Hosts the register or login form as its own screen, opened from the start dialog. The "Dialog"
 * extra picks the fragment added to the startDialogActivity container. checkClick.dialog_check is
 * set to 1 while this screen exists and reset to 0 in onDestroy.
 */
package com.talnenia.discoveryjapan;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;
import android.view.WindowManager;

public class StartDialogActivity extends ActionBarActivity {

    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkClick.dialog_check = 1;
        setContentView(R.layout.activity_start_dialog);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        Intent intent = getIntent();
        String str = intent.getStringExtra("Dialog");
        // The extra must be present, since switching on a null String throws NullPointerException.
        // A value other than "1" or "2" adds no fragment and leaves the container empty.
        switch (str)
        {
            case "1":
                //Show register
                fragmentManager = getFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                RegisterFragment register = new RegisterFragment();
                fragmentTransaction.add(R.id.startDialogActivity, register);
                fragmentTransaction.commit();
                break;
            case "2":
                //Show login
                fragmentManager = getFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                LoginFragment login = new LoginFragment();
                fragmentTransaction.add(R.id.startDialogActivity, login);
                fragmentTransaction.commit();
                break;
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Clearing the flag here means a TabActivity created afterwards opens on HomeFragment
        // unless the flag is set again first.
        checkClick.dialog_check = 0;
        this.finish();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
