package com.briratia.impl.view;

import com.briratia.AdError;
import com.briratia.IAdListener;
import com.briratia.impl.dsp.DspAdLoader;

/**
 * Hands a banner load's result to its view and to the banner's listener (the one set on the view,
 * else the one the banner was built with).
 */
public class BannerLoadCallback implements DspAdLoader.LoadCallback {
    private final BannerView view;

    public BannerLoadCallback(BannerView view) {
        this.view = view;
    }

    @Override
    public void onLoadFailed(AdError error) {
        view.adLoaded = false;
        IAdListener listener = view.adListener != null ? view.adListener : view.etapBuild.mAdListener;
        if (listener != null) {
            listener.onAdError(error);
        }
    }
}
