package com.adsdk.core.flags;

/**
 * Index of the first ad asked of the server.
 */
public final class Level {
    public static int value;
}
