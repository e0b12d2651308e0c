package com.duapps.ad.internal.config;

import java.util.HashSet;
import java.util.Set;

/**
 * The ad types used in this process.
 */
public final class AdSettings {
    private static final Set<Integer> adTypes = new HashSet<>();

    public static synchronized void registerAdType(int adType) {
        adTypes.add(adType);
    }
}
