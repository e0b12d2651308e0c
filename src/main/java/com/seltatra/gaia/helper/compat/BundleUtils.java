/*
 * Stores and fetches IBinder values in a Bundle under a string key, using the Bundle's own binder
 * methods.
 */
package com.seltatra.gaia.helper.compat;

import android.os.Bundle;
import android.os.IBinder;

/** Binder values in a Bundle. */
public class BundleUtils {

    public static void putBinder(Bundle bundle, String key, IBinder binder) {
        bundle.putBinder(key, binder);
    }

    public static IBinder getBinder(Bundle bundle, String key) {
        return bundle.getBinder(key);
    }
}
