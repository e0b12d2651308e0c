package com.seltatra.ads.admob;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;
import com.seltatra.ads.loader.Ad2;

/**
 * Admob Interstitial Ads.
 */
public class AdmobInterstitialAd implements Ad2 {
    private InterstitialAd interstitialAd;

    public AdmobInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    /**
     * Shows the wrapped interstitial. The context argument is not used.
     */
    @Override
    public void show(Context context) {
        interstitialAd.show();
    }
}
