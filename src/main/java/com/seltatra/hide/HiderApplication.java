package com.seltatra.hide;

import android.app.Application;

/**
 * The app's process start: creates the app's parts and sets them going.
 */
public class HiderApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
