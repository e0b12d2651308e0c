/*
 * Holds only compile-time String constants, so the Java compiler inlines each use into the classes
 * that read it, and changing a value needs those classes rebuilt.
 */
package com.briratia.impl;

/**
 * The Etap SDK's texts: creative sizes (width x height, as the ad server names them), the default
 * call to action and the error messages of AdError.
 */
public final class AdConstants {
    /**
     * Several sizes go to the server as one comma-joined value: util CreativeJoiner.join of the
     * 320x200 and 640x100 sizes gives "320x200,640x100".
     */
    public static final String CREATIVE_SIZE_320X200 = "320x200";
    public static final String CREATIVE_SIZE_480X800 = "480x800";
    public static final String CREATIVE_SIZE_640X100 = "640x100";
    public static final String CREATIVE_SIZE_1200X627 = "1200x627";

    public static final String DEFAULT_CALL_TO_ACTION = "Install";

    /**
     * Messages are plain lowercase text with no code of their own.
     */
    public static final String MSG_NO_NETWORK = "no network";
    public static final String MSG_NO_OFFERS = "no offers";
    public static final String MSG_NO_MATERIAL = "no material";
    public static final String MSG_NO_APPKEY = "no app key";
    public static final String MSG_ADDISPLAYSTYLE_REQUIRED = "ad display style required";
    public static final String MSG_SERVER_ERROR = "server error";
    public static final String MSG_ALL_ADS_CONSUMED = "all ads consumed";
    public static final String MSG_ILLEGAL_PLACEMENT_ID = "illegal placement id";
    public static final String MSG_REQUEST_FREQUENTLY = "requested too frequently";
    public static final String MSG_ALREADY_DISPLAYED = "already displayed";
    public static final String MSG_PLACEMENT_TYPE_ERROR = "placement type error";

    public static final String BANNER_INIT_VALUE = "";
    public static final String mQ = "";
}
