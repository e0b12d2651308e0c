/*
 * Wraps an InterstitialAd so it can be handed out as a ShowableAd; show ignores its context and
 * calls the SDK's own show directly.
 */
package com.seltatra.ads.admob;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;
import com.seltatra.ads.loader.ShowableAd;

/**
 * Admob Interstitial Ads.
 */
public class AdmobInterstitialAd implements ShowableAd {
    private InterstitialAd interstitialAd;

    public AdmobInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void show(Context context) {
        interstitialAd.show();
    }
}
