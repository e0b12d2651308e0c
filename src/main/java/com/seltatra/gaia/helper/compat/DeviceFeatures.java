package com.seltatra.gaia.helper.compat;

import android.os.Build;

/** Platform and vendor checks. */
public class DeviceFeatures {
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Devices whose framework breaks the download fetcher swap; none known. */
    public static boolean isQuirkyDevice() {
        return false;
    }

    /** Devices that refuse reusing an installed system APK; none known. */
    public static boolean preventsSystemApkReuse() {
        return false;
    }
}
