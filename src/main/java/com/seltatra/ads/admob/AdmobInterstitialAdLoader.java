package com.seltatra.ads.admob;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.seltatra.ads.loader.AdLoadListener;
import com.seltatra.ads.loader.BaseAdLoader;
import com.seltatra.ads.loader.ShowableAd;

/**
 * Class builds interstitial ads provided by admob sdk.
 */
public class AdmobInterstitialAdLoader extends BaseAdLoader<ShowableAd> {
    private static final String TAG = AdmobInterstitialAdLoader.class.getSimpleName();

    private String adUnitId;
    private InterstitialAd interstitialAd;

    /**
     * Constructor taking the adUnitId as a param
     * @param adUnitId - String
     */
    public AdmobInterstitialAdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    protected void doLoad(Context context, final AdLoadListener<ShowableAd> listener) {
        // Each load replaces the field. The listener reads the field when it fires, so it wraps
        // the most recently created instance.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d(TAG, "InterstitialAd loaded");
                listener.onAdLoaded(new AdmobInterstitialAd(interstitialAd));
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.e(TAG, "InterstitialAd load onError=" + errorCode);
                // The SDK error code is passed through unchanged.
                listener.onAdLoadFailed(errorCode);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                listener.onAdOpened();
                Log.d(TAG, "ad was opend");
            }

            // Leaving the app and impressions are only logged here and never reach the listener.
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                listener.onAdClosed();
                Log.d(TAG, "ad was closed");
            }

            @Override
            public void onAdClicked() {
                listener.onAdClicked();
                Log.d(TAG,"ad was clicked");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Log.d(TAG,"onAdImpression");
            }
        });


        // Every id in TEST_DEVICE_IDS is added to the request as a test device.
        AdRequest.Builder builder = new AdRequest.Builder();
        for (String testAd : AdmobTestDevices.TEST_DEVICE_IDS) {
            builder.addTestDevice(testAd);
        }
        interstitialAd.loadAd(builder.build());
    }

    /**
     * Returns the network name "admob" rather than the configured unit id, so every admob loader
     * reports the same value.
     */
    @Override
    public String getAdUnitId() {
        return "admob";
    }
}
