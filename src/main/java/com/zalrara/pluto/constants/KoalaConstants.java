/*
 * Shared string constants: an empty string, a Play Store details URL prefix that ends with id= and
 * expects a package name appended, and size tokens for ad icons and images.
 */
package com.zalrara.pluto.constants;

public class KoalaConstants {
    public static final String EMPTY_STRING = "";

    public static final String PLAY_STORE_URL = "https://play.google" +
            ".com/store/apps" +
            "/details?id=";

    public static final String AD_ICON_SIZE_50 = "w50";
    public static final String AD_ICON_SIZE_100 = "w100";
    public static final String AD_ICON_SIZE_200 = "w200";
    public static final String AD_IMAGE_320x50 = "320x50";
    public static final String AD_IMAGE_100x100 = "100x100";
    public static final String AD_IMAGE_1200x628 = "1200x628";
}
