package com.seltatra.gaia.guest;

import android.app.Application;

/** The test guest's Application (the test APK's manifest names the guest classes of this package). */
public class App extends Application {
    public static int created;
    public static String packageName;

    @Override
    public void onCreate() {
        created++;
        packageName = getPackageName();
    }
}
