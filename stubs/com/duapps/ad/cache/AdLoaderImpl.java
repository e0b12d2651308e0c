// Stand-in for the DAP SDK's slot loader that fetches from its server
// (com.duapps.ad.cache.AdLoaderImpl). The server is not rebuilt: every start answers once, on the
// main thread, with the listener's onAdError (code 1001, "no fill").
package com.duapps.ad.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.AdError;
import com.duapps.ad.loader.AdListener;

public class AdLoaderImpl implements AdLoader {
    public static final int ERROR_NO_FILL = 1001;

    private AdListener listener;

    public AdLoaderImpl(Context context, int slotId, int type) {
    }

    @Override
    public void setListener(AdListener adListener) {
        this.listener = adListener;
    }

    @Override
    public void start() {
        final AdListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onAdError(new AdError(ERROR_NO_FILL, "no fill"));
                }
            }
        });
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {
        listener = null;
    }
}
