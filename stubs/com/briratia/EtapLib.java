// Stand-in for the Etap SDK's entry point (com.briratia.EtapLib). The network is not rebuilt:
// init keeps the app key, and every load answers once, on the main thread, with
// onAdError(AdError.NO_OFFERS), unless a test has called fillNextLoad, in which case that load
// delivers the given ads through onAdLoadFinish.
package com.briratia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class EtapLib {
    static String appKey;

    private static EtapNative nextFill;

    public static void init(Context context, String key, GdprRegionCheckListener listener) {
        appKey = key;
    }

    /** For tests: the next load delivers these ads. */
    public static void fillNextLoad(EtapNative ads) {
        nextFill = ads;
    }

    public static void load(final EtapBuild build) {
        final EtapNative fill = nextFill;
        nextFill = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IAdListener listener = build.mAdListener;
                if (listener == null) {
                    return;
                }
                if (fill == null) {
                    listener.onAdError(AdError.NO_OFFERS);
                    return;
                }
                fill.listener = listener;
                listener.onAdLoadFinish(fill);
            }
        });
    }
}
