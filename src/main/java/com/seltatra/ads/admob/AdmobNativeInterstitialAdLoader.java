/*
 * Loads one unified native ad per doLoad and presents it as a brand interstitial. Before the
 * request it stores the load listener in AdCache under a fresh random key and writes that key into
 * the shared settings. On success the ad object is cached under the same key, and the listener
 * receives an AdmobBrandInterstitialDefault built from those settings. A failed load removes the
 * key. SDK open and click events are relayed to the listener, and close is relayed only when
 * finishWhenLeft is set.
 */
package com.seltatra.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.seltatra.ads.admob.activity.AdmobBrandInterstitialActivity;
import com.seltatra.ads.admob.cache.AdCache;
import com.seltatra.ads.loader.AdLoadListener;
import com.seltatra.ads.loader.BaseAdLoader;
import com.seltatra.ads.loader.ShowableAd;

/**
 * Class used to build native interstitial ad provided by admob SDK.
 */
public class AdmobNativeInterstitialAdLoader extends BaseAdLoader<ShowableAd> {
    private static final String TAG = AdmobNativeInterstitialAdLoader.class.getSimpleName();
    private String adUnitId;
    /**
     * One settings object serves every load by this instance; the constructor fills the brand
     * fields and each doLoad overwrites adToken with its own key.
     */
    private AdmobBrandParams settings = new AdmobBrandParams();

    /**
     * Constructor taking the adUnitId as param.
     * @param adUnitId - String
     * @param title - String
     * @param icon - int
     * @param finishWhenLeft - {@code boolean}
     * @param bigSkip - {@code boolean}
     */
    public AdmobNativeInterstitialAdLoader(String adUnitId,
                                           String title,
                                           int icon,
                                           boolean finishWhenLeft,
                                           boolean bigSkip) {
        this.adUnitId = adUnitId;
        settings.iconId = icon;
        settings.title = title;
        settings.finishWhenLeft = finishWhenLeft;
        settings.bigSkip = bigSkip;
    }

    @Override
    protected void doLoad(Context context, final AdLoadListener<ShowableAd> listener) {
        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);

        // The key is the decimal text of a random double in [0, 1), for example a string beginning
        // 0.73; it pairs the listener cached here with the ad cached on success.
        final String key = Double.toString(Math.random());
        settings.adToken = key;
        AdCache.putListener(key, listener);
        Log.d(TAG, "enter admob native splash ad");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The ad is cached before onAdLoaded is called, so a lookup by key made
                        // from that callback already finds it.
                        AdCache.putObject(key, unifiedNativeAd);
                        Log.d(TAG, "ad real loaded");
                        AdmobBrandInterstitialDefault ad = new AdmobBrandInterstitialDefault(settings);
                        listener.onAdLoaded(ad);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.d(TAG, "onAdClosed");
                        // With finishWhenLeft, closing ends the current brand activity if there is
                        // one and reports the close; otherwise the SDK close is only logged.
                        if (settings.finishWhenLeft) {
                            Activity activity = AdmobBrandInterstitialActivity.getCurrentActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                            listener.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // Clears the listener stored under this key, since no ad will be cached
                        // for it.
                        AdCache.remove(key);
                        listener.onAdLoadFailed(errorCode);
                        Log.d(TAG, "onAdFailedToLoad");
                    }

                    // Only logs; the ad itself arrives through onUnifiedNativeAdLoaded.
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.d(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        listener.onAdClicked();
                        Log.d(TAG, "onAdClicked");
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        Log.d(TAG, "onAdImpression");
                    }

                    @Override
                    public void onAdLeftApplication() {
                        Log.d(TAG, "onAdLeftApplication");
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdOpened() {
                        Log.d(TAG, "onAdOpened");
                        super.onAdOpened();
                        listener.onAdOpened();
                    }
                });

        // Requests a single image, starts video muted and puts the AdChoices icon at the bottom
        // left.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setRequestMultipleImages(false)
                .setVideoOptions(new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build())
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_LEFT)
                .build();

        builder.withNativeAdOptions(adOptions);

        // Each id in AdmobTestDevices.TEST_DEVICE_IDS is registered as a test device on this
        // request.
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        for (String testAd : AdmobTestDevices.TEST_DEVICE_IDS) {
            requestBuilder.addTestDevice(testAd);
        }
        builder.build().loadAd(requestBuilder.build());
    }

    @Override
    public String getAdUnitId() {
        return "admob";
    }
}
