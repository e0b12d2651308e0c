/*
 * Plain holder for the values AdmobBrandInterstitialAd sends as intent extras.
 */
package com.seltatra.ads.admob;

public class AdmobBrandParams {
    public String adToken;
    public String title;
    public int iconId;
    public boolean finishWhenLeft;
    public boolean bigSkip;
}
