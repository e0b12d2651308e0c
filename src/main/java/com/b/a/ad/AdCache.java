package com.b.a.ad;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Marks of superseded requests, keyed by their start time, read by the fetch threads.
 */
public final class AdCache {
    private static final Map<Long, Boolean> shownFlags = new ConcurrentHashMap<>();

    public static Map<Long, Boolean> getShownFlags() {
        return shownFlags;
    }
}
