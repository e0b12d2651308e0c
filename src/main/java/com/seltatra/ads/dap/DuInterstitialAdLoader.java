/*
 * Loads one DU interstitial for a numeric placement and hands it to the caller as a ShowableAd.
 * doLoad registers the listener in AdCache under a random key and starts the request. On success
 * it stores a DuAdHolder under the same key and wraps the shared AdData in a
 * DuNativeInterstitialAd, whose intent carries that key. On error it removes the key and reports
 * the code and message. One AdData instance serves every load of this loader, so each doLoad
 * overwrites its adKey.
 */
package com.seltatra.ads.dap;

import android.content.Context;
import android.util.Log;

import com.duapps.ad.a;
import com.duapps.ad.d;
import com.duapps.ad.f;
import com.duapps.ad.g;
import com.seltatra.ads.AdData;
import com.seltatra.ads.cache.AdCache;
import com.seltatra.ads.loader.AdLoadListener;
import com.seltatra.ads.loader.BaseAdLoader;
import com.seltatra.ads.loader.ShowableAd;

public class DuInterstitialAdLoader extends BaseAdLoader<ShowableAd> {

    private static String TAG = "DuInterstitialAdLoader";

    private int placementId;

    private AdData adInfo = new AdData();

    public DuInterstitialAdLoader(String placementId, String brandTitle, int brandIconId, boolean finishWhenLeft, boolean bigSkip) {
        // The placement must be a decimal integer string; anything else makes the constructor
        // throw NumberFormatException.
        this.placementId = Integer.parseInt(placementId);

        this.adInfo.brandIconId = brandIconId;
        this.adInfo.brandTitle = brandTitle;
        this.adInfo.finishWhenLeft = finishWhenLeft;
        this.adInfo.bigSkip = bigSkip;
    }

    @Override
    protected void doLoad(Context context, final AdLoadListener<ShowableAd> listener) {

        final g loader = new g(context, placementId);
        // The key is the text of a random double in [0,1), such as "0.4821337", and links the
        // listener, the loaded ad and the show intent.
        final String key = Double.toString(Math.random());
        adInfo.adKey = key;
        AdCache.putListener(key, listener);

        Log.d(TAG, "en DuInterstitialAdLoader loader");
        loader.a(new d() {
            @Override
            public void a(g duAd, a error) {
                AdCache.remove(key);
                listener.onAdLoadFailed("errcode:" + error.a() + "; error-msg:" + error.b());
                Log.e(TAG, "ad error: errcode:" + error.a() + "; error-msg:" + error.b());
            }

            @Override
            public void a(g duAd) {
                DuAdHolder holder = new DuAdHolder();
                // The holder keeps the loader object because the activity later registers the ad
                // view and destroys the ad through it, while text and images come from the
                // delivered object.
                holder.requestedAd = loader;
                holder.loadedAd = duAd;
                AdCache.put(adInfo.adKey, holder);
                // The ad shares adInfo, so it carries the key under which the holder was just
                // stored.
                listener.onAdLoaded(new DuNativeInterstitialAd(adInfo));
                Log.d(TAG, "load ad succ");
            }

            @Override
            public void b(g duAd) {
                listener.onAdClicked();
            }

        });
        loader.a(new f() {
            @Override
            public void a() {
            }

            @Override
            public void b() {
            }
        });
        loader.f();
    }

    @Override
    public String getAdUnitId() {
        return "baidu";
    }

}
