// Stand-in for the Etap SDK's ad fetch from its server (com.briratia.impl.dsp.DspAdLoader), used by
// the banner and the HTML interstitial. The server is not rebuilt: every load answers once, on the
// main thread, with the callback's failure AdError.NO_OFFERS.
package com.briratia.impl.dsp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.briratia.AdError;

public class DspAdLoader {

    /** What a banner or interstitial load is told. */
    public interface LoadCallback {
        void onLoadFailed(AdError error);
    }

    private final LoadCallback callback;

    public DspAdLoader(Context context, String placementId, String loadFrom, LoadCallback callback) {
        this.callback = callback;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLoadFailed(AdError.NO_OFFERS);
            }
        });
    }
}
