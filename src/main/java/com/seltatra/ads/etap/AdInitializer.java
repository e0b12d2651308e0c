/*
 * Starts the Etap library with the app key from the "appkey" entry of args and a listener for its
 * GDPR region check. A failed check is only logged, and the result of a successful check is
 * ignored.
 */
package com.seltatra.ads.etap;

import android.content.Context;
import android.util.Log;

import com.briratia.EtapLib;
import com.briratia.GdprRegionCheckListener;
import com.seltatra.ads.loader.Initializer;

import java.util.HashMap;

public class AdInitializer implements Initializer {
    private static final String TAG = "AdInitializer";

    @Override
    public void init(Context context, HashMap<String, String> args) {
        // If args has no "appkey" entry, get returns null and that null is passed on.
        EtapLib.init(context, args.get("appkey"), new GdprRegionCheckListener() {
            @Override
            public void onCheckSuccess(boolean isGdpr) {
            }

            @Override
            public void onCheckFailed() {
                Log.e(TAG, "gdpr check failed");
            }
        });
    }
}
