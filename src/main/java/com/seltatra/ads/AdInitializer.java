/*
 * Starts the Mobile Ads SDK on each call to init, taking the app id from the config map under the
 * key admob_id; if that key is missing, null is passed to MobileAds.initialize.
 */
package com.seltatra.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.seltatra.ads.loader.Initializer;

import java.util.HashMap;

/**
 * Initializes the Mobile Ads SDK with the configured admob id.
 */
public class AdInitializer implements Initializer {
    private static final String TAG = AdInitializer.class.getSimpleName();

    @Override
    public void init(Context context, HashMap<String, String> config) {
        Log.d(TAG, "in initial-admob, admob_id:" + config.get("admob_id"));
        MobileAds.initialize(context, config.get("admob_id"));
        Log.d(TAG, "initial admob succ, admob_id:" + config.get("admob_id"));
    }
}
