package com.apktool.app.hider;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The ad configuration. Networks are named by key ("admob", "baidu", "etap", "kika"); their
 * initializer and loader classes are given by class name and built by reflection, so the names
 * here must match the classes. splashAdList is the order in which the splash tries its loaders.
 */
public class VaultConfig {
    public static final String SPLASH_NATIVE_AD = "splash_native_ad";
    public static final String SPLASH_INTERSTITIAL_AD = "splash_interstitial_ad";
    public static final String LAUNCHER_NATIVE_AD = "launcher_native_ad";

    /** network key -> Initializer class name */
    public static HashMap<String, String> adInitializers = new HashMap<>();
    /** network key -> the parameters its Initializer gets */
    public static HashMap<String, HashMap<String, String>> adAppKeys = new HashMap<>();
    /** (network key, ad type), tried in this order */
    public static ArrayList<Pair<String, String>> splashAdList = new ArrayList<>();
    /** network key -> ad type -> loader class name */
    public static HashMap<String, HashMap<String, String>> adLoaderClasses = new HashMap<>();
    /** network key -> ad type -> unit or placement id */
    public static HashMap<String, HashMap<String, String>> adLoaderParams = new HashMap<>();

    static {
        adInitializers.put("admob", "com.seltatra.ads.AdInitializer");
        adInitializers.put("baidu", "com.seltatra.ads.dap.AdInitializer");
        adInitializers.put("etap", "com.seltatra.ads.etap.AdInitializer");
        adInitializers.put("kika", "com.seltatra.ads.kika.AdInitializer");

        adAppKeys.put("admob", map("admob_id", "ca-app-pub-3940256099942544~3347511713"));
        adAppKeys.put("etap", map("appkey", "calculator-vault-etap"));

        adLoaderClasses.put("admob", map(SPLASH_NATIVE_AD, "com.seltatra.ads.admob.AdmobNativeInterstitialAdLoader",
                SPLASH_INTERSTITIAL_AD, "com.seltatra.ads.admob.AdmobInterstitialAdLoader"));
        adLoaderClasses.put("baidu", map(SPLASH_NATIVE_AD, "com.seltatra.ads.dap.DuInterstitialAdLoader"));
        adLoaderClasses.put("etap", map(SPLASH_NATIVE_AD, "com.seltatra.ads.etap.EtapNativeInterstitialLoader"));
        adLoaderClasses.put("kika", map(SPLASH_NATIVE_AD, "com.seltatra.ads.kika.KikaInterstitialAdLoader"));

        adLoaderParams.put("admob", map(SPLASH_NATIVE_AD, "ca-app-pub-3940256099942544/2247696110",
                SPLASH_INTERSTITIAL_AD, "ca-app-pub-3940256099942544/1033173712",
                LAUNCHER_NATIVE_AD, "ca-app-pub-3940256099942544/2247696110"));
        adLoaderParams.put("baidu", map(SPLASH_NATIVE_AD, "10001"));
        adLoaderParams.put("etap", map(SPLASH_NATIVE_AD, "10002"));
        adLoaderParams.put("kika", map(SPLASH_NATIVE_AD, "10003"));

        splashAdList.add(new Pair<>("admob", SPLASH_NATIVE_AD));
        splashAdList.add(new Pair<>("baidu", SPLASH_NATIVE_AD));
        splashAdList.add(new Pair<>("etap", SPLASH_NATIVE_AD));
        splashAdList.add(new Pair<>("kika", SPLASH_NATIVE_AD));
        splashAdList.add(new Pair<>("admob", SPLASH_INTERSTITIAL_AD));
    }

    private static HashMap<String, String> map(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
