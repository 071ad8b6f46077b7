/*
 * Stand-in for the Simple Facebook library (com.sromku.simple.fb), which no registry here serves.
 * Facebook sign-in is not rebuilt: this holds only what ScoreActivity calls, so that its code runs.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

/**
 * There is no Facebook here: login signs in at once, publish writes the feed to the log.
 */
public class SimpleFacebook {
    public static final String TAG = "SimpleFacebook";
    private static SimpleFacebook instance;
    private static SimpleFacebookConfiguration configuration =
            new SimpleFacebookConfiguration.Builder().build();
    private Activity activity;
    private boolean loggedIn;

    public static SimpleFacebook getInstance(Activity activity) {
        if (instance == null) {
            instance = new SimpleFacebook();
        }
        instance.activity = activity;
        return instance;
    }

    public static void setConfiguration(SimpleFacebookConfiguration simpleFacebookConfiguration) {
        configuration = simpleFacebookConfiguration;
    }

    public void login(OnLoginListener onLoginListener) {
        onLoginListener.onThinking();
        loggedIn = true;
        Log.d(TAG, "login: app " + configuration.appId + " in " + activity.getLocalClassName());
        onLoginListener.onLogin();
    }

    public void publish(Feed feed, OnPublishListener onPublishListener) {
        if (!loggedIn) {
            onPublishListener.onFail("not logged in");
            return;
        }
        onPublishListener.onThinking();
        Log.d(TAG, "publish: " + feed);
        onPublishListener.onComplete(feed.toString());
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        this.activity = activity;
    }
}
