package com.seltatra.ads.admob;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.seltatra.ads.loader.AdAdapter;
import com.seltatra.ads.loader.ShowableAd;

/**
 * This class represents the admob native ads.
 */
public class AdmobNativeAd implements ShowableAd {
    /**
     * Holds one of three native ad formats typed as Object, so users of getNativeAd must check the
     * actual type.
     */
    private Object nativeAd;
    private AdAdapter listener;
    private boolean pendingShow = false;

    public AdmobNativeAd(NativeAppInstallAd appInstallAd, AdAdapter listener) {
        this.listener = listener;
        this.nativeAd = appInstallAd;
    }

    public AdmobNativeAd(NativeContentAd contentAd, AdAdapter listener) {
        this.listener = listener;
        this.nativeAd = contentAd;
    }

    public AdmobNativeAd(UnifiedNativeAd unifiedNativeAd, AdAdapter listener) {
        this.listener = listener;
        this.nativeAd = unifiedNativeAd;
    }

    public Object getNativeAd() {
        return nativeAd;
    }

    /**
     * Without an adapter, the show request is remembered and attachListener replays it. With an
     * adapter, the ad is added to it.
     */
    @Override
    public void show(Context context) {
        if (listener != null) {
            listener.addAd(this);
        } else {
            pendingShow = true;
        }
    }

    /**
     * This function attaches the listener to the ad object.
     * @param context - Context
     * @param listener - AdAdapter
     */
    public void attachListener(Context context, AdAdapter listener) {
        // A replay clears pendingShow, so the ad is added once. Attaching null leaves the request
        // pending.
        this.listener = listener;
        if (pendingShow) {
            pendingShow = false;
            show(context);
        }
    }
}
