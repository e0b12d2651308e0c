// Stand-in for the Koala ("Kika") SDK's entry point (com.zalrara.pluto.controller.KoalaADAgent).
// The network is not rebuilt: every load answers once, on the main thread, with
// onFailure("no fill", 1001), unless a test has called fillNextLoad, in which case that load
// delivers the given ad through onSuccess. A registered view reports its clicks.
package com.zalrara.pluto.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.b.a.ad.b;
import com.b.a.ad.c;
import com.b.a.d.a_2;

public class KoalaADAgent {
    public static final int ERROR_NO_FILL = 1001;

    private static b nextFill;

    public static void init(Context context) {
    }

    /** For tests: the next load delivers this ad. */
    public static void fillNextLoad(b ad) {
        nextFill = ad;
    }

    public static void loadAd(a_2.a request, final com.b.a.d.c.d callback) {
        final b fill = nextFill;
        nextFill = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (fill == null) {
                    callback.onFailure("no fill", ERROR_NO_FILL);
                } else {
                    callback.onSuccess(fill);
                }
            }
        });
    }

    public static void registerNativeAdView(final b ad, View view, final c.a callback) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.a(ad.u());
            }
        });
    }
}
