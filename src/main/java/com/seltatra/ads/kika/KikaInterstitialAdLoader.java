/*
 * Requests one ad from KoalaADAgent for a fixed placement and reports the outcome to the listener
 * as a KikaAdLauncher. Each doLoad first makes a random token, stores it in the shared AdData and
 * registers the listener in AdCache under it, then asks for a 1200x628 creative. On success the
 * returned object is cached under the same token before the listener is told. On failure the
 * token's entry is removed and the listener gets the code and message.
 */
package com.seltatra.ads.kika;

import android.content.Context;
import android.util.Log;

import com.zalrara.pluto.controller.KoalaADAgent;
import com.seltatra.ads.AdData;
import com.seltatra.ads.cache.AdCache;
import com.seltatra.ads.loader.AdLoadListener;
import com.seltatra.ads.loader.BaseAdLoader;
import com.seltatra.ads.loader.ShowableAd;

public class KikaInterstitialAdLoader extends BaseAdLoader<ShowableAd> {
    private static final String TAG = KikaInterstitialAdLoader.class
            .getSimpleName();

    /**
     * Shared by every load on this loader and by each KikaAdLauncher it creates. Only adKey
     * changes per load; the brand fields are fixed by the constructor.
     */
    private AdData adSettings = new AdData();

    private String placementId;

    public KikaInterstitialAdLoader(String id, String brandTitle, int iconId, boolean finishWhenLeft, boolean bigSkip) {
        placementId = id;
        adSettings.brandIconId = iconId;
        adSettings.brandTitle = brandTitle;
        adSettings.finishWhenLeft = finishWhenLeft;
        adSettings.bigSkip = bigSkip;
    }

    @Override
    protected void doLoad(Context context, final AdLoadListener<ShowableAd> listener) {

        Log.d(TAG, "enter KikaInterstitialAdLoader doLoad");

        // A random token links the listener and the loaded ad in the cache
        String url = Double.toString(Math.random());
        // The callbacks read adSettings.adKey when they run, not this local value. If a second
        // doLoad overlaps, both callbacks use the newer token.
        adSettings.adKey = url;
        AdCache.putListener(url, listener);

        // The activity looks up the image under this same size string, so the two must change
        // together.
        com.b.a.d.a_2.a builder = com.b.a.d.a_2.a(placementId).c("1200x628");

        Log.d(TAG, "after ADRequestSetting");

        KoalaADAgent.loadAd(builder, new com.b.a.d.c.d() {

            @Override
            public void onSuccess(final com.b.a.ad.b adData) {
                Log.d(TAG, "load ad succ");
                AdCache.put(adSettings.adKey, adData);
                listener.onAdLoaded(new KikaAdLauncher(adSettings));
            }

            @Override
            public void onFailure(String description, int errorCode) {
                AdCache.remove(adSettings.adKey);
                // With code 3 and description timeout, the listener receives "error code: 3,
                // msg:timeout".
                listener.onAdLoadFailed("error code: " + errorCode + ", msg:" + description);
                Log.d(TAG, "load ads failed, error code:" + errorCode + "; error msg:" + description);
            }
        });

        Log.d(TAG, "after load");
    }

    @Override
    public String getAdUnitId() {
        // This id is fixed for every instance; the constructor's placement id is used only in the
        // request.
        return "kika";
    }
}
