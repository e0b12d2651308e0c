package com.adsdk.core.flags;

/**
 * Switches new clients to the test backend.
 */
public final class Toggle {
    public static boolean enabled;
}
