/*
 * Decides when a splash ad is loaded and builds the loaders for it. Until an ad has been shown in
 * this process, ads come from a chain of loaders built by reflection from VaultConfig and tried in
 * list order until one succeeds. After that, a single splash loader from AdLoaderFactory is used
 * instead. loadAd counts every call in intentionCount, starts a load only for the very first one
 * and cancels the rest. The callback wrapper sets the process-wide shown flag when an ad is
 * actually shown and reports open events to AdIntentionTracker.
 */
package com.seltatra.hide.adloader;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.app.calculator.vault.hider.R;
import com.apktool.app.hider.VaultConfig;
import com.seltatra.ads.loader.AdLoadListener;
import com.seltatra.ads.loader.ShowableAd;
import com.seltatra.ads.loader.ShowableAdLoader;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.hide.stats.AdIntentionTracker;
import com.seltatra.hide.utils.AppLog;
import com.seltatra.util.TagUtils;
import com.seltatra.hider.ads.AdLoaderFactory;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

public class SplashAdController {
    private static final String TAG = TagUtils.getTag(SplashAdController.class);

    private static SplashAdController instance;
    /**
     * Static, and set only when a wrapped ad's show method runs, so it stays true for the rest of
     * the process and switches createLoader to the single-loader path.
     */
    private static boolean adShownInProcess = false;
    /**
     * Holds a preloaded loader between preLoad and loadAd; loadAd always clears it, so a preloaded
     * loader is used at most once.
     */
    private AdLoaderWrapper adLoader;
    /**
     * Divisor for intentionCount in preLoad and loadAd; with 2, calls numbered 0, 2, 4 pass the
     * modulo test, but only call 0 also passes the zero test.
     */
    private static int frequency = 2;
    /**
     * Number of loadAd calls made on this instance so far; nothing resets it.
     */
    private int intentionCount = 0;

    public static SplashAdController getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner one stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (SplashAdController.class) {
                if (instance == null) {
                    instance = new SplashAdController();
                }
            }
        }
        return instance;
    }

    private SplashAdController() {

    }

    /**
     * The chain is marked native whatever kinds of loaders it holds, and the single factory loader
     * is marked non-native; that flag picks which show event AdIntentionTracker records.
     */
    private AdLoaderWrapper createLoader(Context context) {
        if (!adShownInProcess) {
            return new AdLoaderChain(load(context), true);
        } else {
            return new AdLoaderWrapper(AdLoaderFactory.createSplashLoader(context), false);
        }
    }

    /**
     * Each pair needs both a class name and a parameter string under the same network key and ad
     * type; pairs missing either, or with another ad type, are skipped. The result follows
     * splashAdList order, which becomes the fallback order of the chain.
     */
    public static ArrayList<ShowableAdLoader<ShowableAd>> load(Context context) {
        String app_name = context.getString(R.string.app_name);
        ArrayList<ShowableAdLoader<ShowableAd>> adloaders = new ArrayList<>();
        HashMap<String, HashMap<String, String>> adMapping = VaultConfig.adLoaderClasses;
        HashMap<String, HashMap<String, String>> adParams = VaultConfig.adLoaderParams;

        for (Pair<String, String> adsource : VaultConfig.splashAdList) {
            String adkey = adsource.first;
            String adtype = adsource.second;

            Logger.d(TAG, "deal:" + adkey + "; type=" + adtype);
            if (adMapping.containsKey(adkey)
                    && adMapping.get(adkey).containsKey(adtype)
                    && adParams.containsKey(adkey)
                    && adParams.get(adkey).containsKey(adtype)) {

                try {
                    // Native loaders are built through a five-argument constructor taking the
                    // parameter string, the app name, the launcher icon id and two flags;
                    // interstitial loaders take the parameter string alone.
                    if (adtype.equalsIgnoreCase("splash_native_ad")) {

                        Logger.d(TAG, "new splash_native_ad loader for "
                                + adkey + "; parameters:" + adParams.get(adkey).get("splash_native_ad"));
                        Constructor<?> nativeConstructor = Class
                                .forName(adMapping.get(adkey).get("splash_native_ad"))
                                .getConstructor(String.class, String.class, int.class, boolean.class, boolean.class);

                        adloaders.add((ShowableAdLoader) nativeConstructor.newInstance(
                                adParams.get(adkey).get("splash_native_ad"),
                                app_name, R.mipmap.ic_launcher, true, false));
                    } else if (adtype.equalsIgnoreCase("splash_interstitial_ad")) {
                        Logger.d(TAG, "new interstitial ad loader for "
                                + adkey + "; parameters:" + adParams.get(adkey).get("splash_interstitial_ad"));
                        Constructor<?> interstitialConstructor = Class
                                .forName(adMapping.get(adkey).get("splash_interstitial_ad"))
                                .getConstructor(String.class);

                        adloaders.add((ShowableAdLoader) interstitialConstructor
                                .newInstance(adParams.get(adkey).get("splash_interstitial_ad")));
                    }
                } catch (Exception e) {
                    // Catching here drops only this entry, so a missing class or constructor does
                    // not stop the rest of the list from being built.
                    Logger.e(TAG, "new splash_native_ad loader for " + adkey + " exception", e);
                }
            }
        }

        return adloaders;
    }


    public boolean isAdShown() {
        Log.d(TAG, "isAdSHownOnThisProcess : " + adShownInProcess);
        return adShownInProcess;
    }

    public boolean shouldLoadOnUnlock() {
        Log.d(TAG, "shouldLoadWhenUnlock isAdSHownOnThisProcess:" + adShownInProcess + " intentionCount:" + intentionCount);
        // True once loadAd has run at least once and no ad has been shown yet in this process.
        return !adShownInProcess && intentionCount != 0;
    }

    public void preLoad(Context context) {
        AppLog.log(TAG, "preLoad intentionCount :" + intentionCount + " intention%freq:" + (intentionCount % frequency));
        // Since 0 % frequency is 0, this amounts to intentionCount == 0: a loader is built and
        // preloaded only before the first loadAd call.
        if (intentionCount % frequency == 0 && intentionCount == 0) {
            adLoader = createLoader(context);
            adLoader.load(context);
        }
    }

    public void loadAd(final Context context, final AdLoadListener<ShowableAd> listener) {
        boolean loadStarted = false;
        AppLog.log(TAG, "loadAd intentionCount :" + intentionCount
                + " intention%freq:" + (intentionCount % frequency)
                + " ENABLE_SPLASH_OTHER:" + false);
        // Example with frequency 2: call 0 tracks a first load start and loads; call 1 skips
        // tracking and is cancelled; call 2 tracks a non-first load start but is still cancelled
        // because the count is not zero.
        if (intentionCount % frequency == 0) {
            AdIntentionTracker.getInstance().trackLoadStart(context, intentionCount == 0);
            if (intentionCount == 0) {
                // Reuses the loader from preLoad if there is one, so its preloaded ad can be
                // served.
                if (adLoader == null) {
                    adLoader = createLoader(context);
                }
                AppLog.log(TAG, "loadAd loading");
                adLoader.loadAd(context, new AdLoadCallback(context, listener, adLoader.isNative()));
                loadStarted = true;
            }
        }
        // The listener must not be null here or in the callback wrapper, since both call it
        // directly.
        if (!loadStarted) {
            listener.onAdLoadCanceled();
        }
        // Dropped whether or not a load started, so a preloaded loader never outlives this call.
        adLoader = null;
        intentionCount++;
    }

    /**
     * Sits between a loader and the caller's listener, forwarding every event while adding show
     * tracking and the shown flag.
     */
    private static class AdLoadCallback implements AdLoadListener<ShowableAd> {
        private Context context;
        private AdLoadListener<ShowableAd> callback;
        private boolean isNative;
        /**
         * Set by onAdClicked and read by onAdOpened, so it records whether a click event reached
         * this callback before the open event.
         */
        private boolean clickedBeforeOpen = false;

        private AdLoadCallback(Context context, AdLoadListener<ShowableAd> callback, boolean isNative) {
            this.context = context;
            this.callback = callback;
            this.isNative = isNative;
        }

        @Override
        public void onAdClosed() {
            callback.onAdClosed();
        }

        @Override
        public void onAdLoaded(final ShowableAd ad) {
            // Wrap the ad so showing it marks the ad as shown in this process
            callback.onAdLoaded(new ShowableAd() {
                @Override
                public void show(Context context) {
                    ad.show(context);
                    // Set only after ad.show returns, so if show throws, the flag stays false.
                    adShownInProcess = true;
                }
            });
        }

        @Override
        public void onAdLoadFailed(Object o) {
            callback.onAdLoadFailed(o);
        }

        @Override
        public void onAdLoadCanceled() {
            callback.onAdLoadCanceled();
        }

        @Override
        public void onAdOpened() {
            callback.onAdOpened();
            // isNative comes from the loader wrapper chosen in createLoader, not from the ad
            // itself.
            if (isNative) {
                AdIntentionTracker.getInstance().trackNativeShow(context, clickedBeforeOpen);
            } else {
                AdIntentionTracker.getInstance().trackInterstitialShow(context, clickedBeforeOpen);
            }
        }


        @Override
        public void onAdClicked() {
            clickedBeforeOpen = true;
            callback.onAdClicked();
        }
    }

    /**
     * Delegates load and loadAd to one loader and carries the isNative flag that loadAd passes
     * into AdLoadCallback.
     */
    private static class AdLoaderWrapper implements ShowableAdLoader<ShowableAd> {
        private ShowableAdLoader<ShowableAd> loader;
        private boolean isNative;

        public AdLoaderWrapper(ShowableAdLoader<ShowableAd> loader, boolean isNative) {
            this.loader = loader;
            this.isNative = isNative;
        }

        public boolean isNative() {
            return this.isNative;
        }

        @Override
        public void load(Context context) {
            loader.load(context);
        }

        @Override
        public void loadAd(Context context, AdLoadListener<ShowableAd> listener) {
            loader.loadAd(context, listener);
        }
    }

    private static class AdLoaderChain extends AdLoaderWrapper {
        /**
         * Loaders in fallback order as built by load; index points to the next one to try and only
         * ever grows.
         */
        private ArrayList<ShowableAdLoader<ShowableAd>> loaders;
        private boolean isNative;
        private int index;

        public AdLoaderChain(ArrayList<ShowableAdLoader<ShowableAd>> loaders, boolean isNative) {
            // The base loader stays null; this class overrides load and loadAd, so it is never
            // used.
            super(null, isNative);
            this.loaders = loaders;
            this.isNative = isNative;
            this.index = 0;
        }

        @Override
        public boolean isNative() {
            return isNative;
        }

        @Override
        public void load(Context context) {
            // Preloads only the first loader, if there is one.
            if (!loaders.isEmpty()) {
                loaders.get(0).load(context);
            }
        }

        @Override
        public void loadAd(final Context context, final AdLoadListener<ShowableAd> listener) {
            // index is never reset, so a second loadAd call starts after the loaders already
            // tried. An empty chain fails at once.
            if (index >= loaders.size()) {
                listener.onAdLoadFailed("no splash ad loader");
                return;
            }
            // Post-increment: with three loaders, this call tries loader 0 and leaves index at 1,
            // so a failure moves on to loader 1, then loader 2.
            loaders.get(index++).loadAd(context, new AdLoadListener<ShowableAd>() {
                @Override
                public void onAdClosed() {
                    listener.onAdClosed();
                }

                @Override
                public void onAdLoaded(ShowableAd ad) {
                    listener.onAdLoaded(ad);
                }

                @Override
                public void onAdLoadFailed(Object o) {
                    // Fall back to the next loader in the chain, if any
                    Logger.d(TAG, "load error");
                    if (index < loaders.size()) {
                        // Passing this hands the same anonymous listener to the next loader, so
                        // its failure also runs this fallback and its success reaches the caller's
                        // listener.
                        loaders.get(index++).loadAd(context, this);
                        Logger.d(TAG, "load error, start another adloader");
                    } else {
                        // Only the last loader's failure object reaches the caller; earlier ones
                        // are only logged.
                        listener.onAdLoadFailed(o);
                    }
                }

                @Override
                public void onAdLoadCanceled() {
                    listener.onAdLoadCanceled();
                }

                @Override
                public void onAdOpened() {
                    listener.onAdOpened();
                }

                @Override
                public void onAdClicked() {
                    listener.onAdClicked();
                }
            });
        }
    }
}
