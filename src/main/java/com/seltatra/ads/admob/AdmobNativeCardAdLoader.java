/*
 * Loads unified native ads for card placements and routes their display through an AdAdapter. Each
 * loaded ad is wrapped in an AdmobNativeAd bound to the current adapter, recorded in nativeAds and
 * passed to the load listener; SDK click, open, close and failure events are relayed to that
 * listener. loadWithAdapter binds the adapter to every ad loaded so far before it starts a new
 * load. So an ad whose show was requested before any adapter existed is added once the adapter
 * arrives.
 */
package com.seltatra.ads.admob;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.seltatra.ads.loader.AdAdapter;
import com.seltatra.ads.loader.AdLoadListener;
import com.seltatra.ads.loader.AdapterAdLoader;
import com.seltatra.ads.loader.BaseAdLoader;
import com.seltatra.ads.loader.ShowableAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Class implements native ads provided by admob sdk.
 */
public class AdmobNativeCardAdLoader extends BaseAdLoader<ShowableAd> implements AdapterAdLoader<ShowableAd> {
    private static final String TAG = AdmobNativeCardAdLoader.class.getSimpleName();

    private String adUnitId;
    /**
     * Null until loadWithAdapter runs; ads loaded while it is null keep their show request
     * pending.
     */
    private AdAdapter adapter = null;
    /**
     * Every ad this loader has wrapped, kept so that a later adapter can be attached to them.
     */
    private List<AdmobNativeAd> nativeAds = new ArrayList<>();

    /**
     * Constructor taking the adUnitId as param.
     * @param adUnitId - String
     */
    public AdmobNativeCardAdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    protected void doLoad(Context context, final AdLoadListener<ShowableAd> listener) {
        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Captures the adapter as it is at load time; if it is still null here, show on
                // this ad waits for attachListener.
                AdmobNativeAd adObject = new AdmobNativeAd(unifiedNativeAd, adapter);
                nativeAds.add(adObject);
                listener.onAdLoaded(adObject);
            }
        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                Log.d(TAG, "onAdClicked:");
                super.onAdClicked();
                listener.onAdClicked();
            }

            @Override
            public void onAdOpened() {
                Log.d(TAG, "onAdOpened:");
                super.onAdOpened();
                listener.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "onAdClosed:");
                super.onAdClosed();
                listener.onAdClosed();
            }

            // Only logs: the successful load is reported through onUnifiedNativeAdLoaded above,
            // which has the ad object.
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "onAdLoaded:");
                super.onAdLoaded();
            }

            @Override
            public void onAdLeftApplication() {
                Log.d(TAG, "onAdLeftApplication:");
                super.onAdLeftApplication();
            }

            @Override
            public void onAdImpression() {
                Log.d(TAG, "onAdImpression:");
                super.onAdImpression();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                listener.onAdLoadFailed(errorCode);
            }
        }).build().loadAd(AdmobTestDevices.addTestDevices(new AdRequest.Builder()).build());
    }

    @Override
    public void loadWithAdapter(Context context, AdLoadListener<ShowableAd> listener, AdAdapter callback) {
        // Attaching comes first, so ads from earlier loads pick up the callback before the next
        // load begins, and any of them with a pending show are added to it.
        attachListener(context, callback);
        startLoad(context, listener);
    }

    /**
     * Binds the adapter to the loaded ad objects.
     * @param context - Context
     * @param listener - AdAdapter
     */
    private void attachListener(Context context, AdAdapter listener) {
        this.adapter = listener;
        for (AdmobNativeAd nativeAd : nativeAds) {
            nativeAd.attachListener(context, listener);
        }
    }

    @Override
    public String getAdUnitId() {
        return "admob";
    }
}
