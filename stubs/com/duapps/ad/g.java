// Stand-in for the DAP SDK's native ad (com.duapps.ad.g). The network is not rebuilt: every load
// answers once, on the main thread, with the listener's error callback (code 1001, "no fill"),
// unless a test has called fillNextLoad, in which case that load delivers the given content.
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class g {
    public static final int ERROR_NO_FILL = 1001;

    private static String[] nextFill;

    private final int placementId;
    private d listener;
    private f cacheCallback;
    private String title, body, imageUrl, iconUrl, callToAction;

    public g(Context context, int placementId) {
        this.placementId = placementId;
    }

    /** For tests: the next load of any placement delivers an ad with this content. */
    public static void fillNextLoad(String title, String body, String imageUrl, String iconUrl, String callToAction) {
        nextFill = new String[]{title, body, imageUrl, iconUrl, callToAction};
    }

    public void a(d listener) {
        this.listener = listener;
    }

    public void a(f callback) {
        this.cacheCallback = callback;
    }

    /** Starts loading. */
    public void f() {
        final String[] fill = nextFill;
        nextFill = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (fill == null) {
                    listener.a(g.this, new a(ERROR_NO_FILL, "no fill"));
                    return;
                }
                title = fill[0];
                body = fill[1];
                imageUrl = fill[2];
                iconUrl = fill[3];
                callToAction = fill[4];
                listener.a(g.this);
            }
        });
    }

    public String l() {
        return imageUrl;
    }

    public String i() {
        return title;
    }

    public String k() {
        return iconUrl;
    }

    public String n() {
        return callToAction;
    }

    public String j() {
        return body;
    }

    /** Registers the view: a click on it is reported to the listener. */
    public void a(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.b(g.this);
                }
            }
        });
    }

    /** Destroys the ad. */
    public void g() {
        listener = null;
        cacheCallback = null;
    }
}
