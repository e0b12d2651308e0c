/*
 * Starts each ad network named in the splash ad list by building its initializer class by
 * reflection from VaultConfig. It passes that initializer the network's app keys, or null when
 * none are configured. A failure for one network is logged and the loop moves on to the next.
 */
package com.seltatra.hide.adloader;

import android.content.Context;
import android.util.Pair;

import com.apktool.app.hider.VaultConfig;
import com.seltatra.ads.loader.Initializer;
import com.seltatra.gaia.helper.utils.Logger;

import java.util.HashMap;

/**
 * clz to init all alive AD sdks
 */
public class AdNetworkInitializer {

    private static final String TAG = "a";

    public static void init(Context context) {
        HashMap<String, String> adInitializers = VaultConfig.adInitializers;
        HashMap<String, HashMap<String, String>> adAppKeys = VaultConfig.adAppKeys;

        // Entries are (network key, ad type) pairs, so a network listed with two ad types is
        // initialized once per entry.
        for (Pair<String, String> adKey : VaultConfig.splashAdList) {
            if (adInitializers.containsKey(adKey.first)) {
                try {
                    // The class named in config needs a public no-argument constructor and must
                    // implement Initializer; otherwise the exception is caught below.
                    Initializer initer = (Initializer) Class.forName(adInitializers.get(adKey.first)).newInstance();

                    if (adAppKeys.containsKey(adKey.first)) {
                        initer.init(context, adAppKeys.get(adKey.first));
                    } else {
                        initer.init(context, null);
                    }

                    Logger.d(TAG, "initial adnetwork:" + adKey.first + "; param:" + adAppKeys.get(adKey.first));
                } catch (Exception e) {
                    Logger.e(TAG, "initial ad network:" + adKey.first + "exception.", e);
                }
            }
        }
    }
}
