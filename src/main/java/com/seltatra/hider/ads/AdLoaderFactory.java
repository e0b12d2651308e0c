package com.seltatra.hider.ads;

import android.content.Context;

import com.apktool.app.hider.VaultConfig;
import com.seltatra.ads.admob.AdmobInterstitialAdLoader;
import com.seltatra.ads.admob.AdmobNativeCardAdLoader;
import com.seltatra.ads.loader.AdapterAdLoader;
import com.seltatra.ads.loader.ShowableAd;
import com.seltatra.ads.loader.ShowableAdLoader;

/**
 * Builds the loaders that are not part of the splash chain, with their unit ids from VaultConfig.
 */
public class AdLoaderFactory {

    /**
     * The loader of the native cards in the main screen's footer; never null.
     */
    public static AdapterAdLoader<ShowableAd> createAdLoader(Context context) {
        return new AdmobNativeCardAdLoader(
                VaultConfig.adLoaderParams.get("admob").get(VaultConfig.LAUNCHER_NATIVE_AD));
    }

    /**
     * The single splash loader used once an ad has shown in the process.
     */
    public static ShowableAdLoader<ShowableAd> createSplashLoader(Context context) {
        return new AdmobInterstitialAdLoader(
                VaultConfig.adLoaderParams.get("admob").get(VaultConfig.SPLASH_INTERSTITIAL_AD));
    }
}
