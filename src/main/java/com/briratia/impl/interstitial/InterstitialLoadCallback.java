package com.briratia.impl.interstitial;

import com.briratia.AdError;
import com.briratia.IAdListener;
import com.briratia.impl.dsp.DspAdLoader;

/**
 * Hands an interstitial load's result to its session and to the listener the load was built with.
 */
public class InterstitialLoadCallback implements DspAdLoader.LoadCallback {
    private final InterstitialSession session;

    public InterstitialLoadCallback(InterstitialSession session) {
        this.session = session;
    }

    @Override
    public void onLoadFailed(AdError error) {
        session.loaded = false;
        IAdListener listener = session.build.mAdListener;
        if (listener != null) {
            listener.onAdError(error);
        }
    }
}
