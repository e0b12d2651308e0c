/*
 * Loads and shows an ad through one shared loader built by AdLoaderFactory. preload builds the
 * loader if needed and starts loading. loadAd builds it if needed and asks it to load with an
 * adapter. It then shows the ad once it arrives, forwards each event to an optional listener, and
 * clears the adapter when the ad closes. Finally it drops the loader, so the next call starts from
 * a fresh one.
 */
package com.seltatra.hide.adloader;

import android.content.Context;
import android.util.Log;

import com.seltatra.ads.loader.AdAdapter;
import com.seltatra.ads.loader.AdLoadListener;
import com.seltatra.ads.loader.AdapterAdLoader;
import com.seltatra.ads.loader.ShowableAd;
import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.hider.ads.AdLoaderFactory;

public class AdManager {

    private static final String TAG = GaiaConstants.getTagForClass(AdManager.class);
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static AdManager instance = new AdManager();
    /**
     * Null until preload or loadAd first needs it, and reset to null at the end of each loadAd
     * call.
     */
    private AdapterAdLoader<ShowableAd> adLoader = null;

    public static AdManager getInstance() {
        return instance;
    }

    private AdManager() {
    }

    public void preload(Context context) {
        if (adLoader == null) {
            adLoader = AdLoaderFactory.createAdLoader(context);
        }
        adLoader.load(context);
    }

    /**
     * The listener may be null, but the adapter must not be, since onAdClosed calls clear on it.
     */
    public void loadAd(final Context context, final AdLoadListener<ShowableAd> listener, final AdAdapter adapter) {
        Logger.log(TAG, "loadAd");
        if (adLoader == null) {
            adLoader = AdLoaderFactory.createAdLoader(context);
        }
        adLoader.loadWithAdapter(context, new AdLoadListener<ShowableAd>() {
            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onAdClosed();
                }
                adapter.clear();
            }

            @Override
            public void onAdLoaded(ShowableAd ad) {
                Log.d(TAG, "onAdLoaded ad:" + ad);
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
                // Shows the ad as soon as it loads, after the caller's listener has already seen
                // it.
                ad.show(context);
            }

            @Override
            public void onAdLoadFailed(Object o) {
                if (listener != null) {
                    listener.onAdLoadFailed(o);
                }
            }

            @Override
            public void onAdLoadCanceled() {
                if (listener != null) {
                    listener.onAdLoadCanceled();
                }
            }

            @Override
            public void onAdOpened() {
                if (listener != null) {
                    listener.onAdOpened();
                }
            }

            @Override
            public void onAdClicked() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        }, adapter);
        // The started loader is no longer held here, so a later preload or loadAd gets a new one
        // from the factory rather than reusing a preloaded one.
        adLoader = null;
    }
}
