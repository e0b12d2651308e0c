/*
 * Subclass that adds nothing, so it behaves exactly like AdmobBrandInterstitialAd.
 */
package com.seltatra.ads.admob;

public class AdmobBrandInterstitialDefault extends AdmobBrandInterstitialAd {

    public AdmobBrandInterstitialDefault(AdmobBrandParams params) {
        super(params);
    }
}
