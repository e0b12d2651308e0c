package com.briratia.impl.interstitial;

import java.util.HashMap;
import java.util.Map;

/**
 * The interstitial sessions on show, by placement id, for their screen to find.
 */
public final class InterstitialRegistry {
    private static final InterstitialRegistry INSTANCE = new InterstitialRegistry();

    public final Map<String, InterstitialSession> sessions = new HashMap<>();

    public static InterstitialRegistry getInstance() {
        return INSTANCE;
    }

    public void remove(String placementId) {
        sessions.remove(placementId);
    }
}
