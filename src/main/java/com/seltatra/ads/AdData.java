package com.seltatra.ads;

/**
 * What a native interstitial loader hands to the ad it loads: the AdCache key of the ad and its
 * listener, and the brand screen's title, icon and flags. Its fields stay null, 0 or false until
 * assigned.
 */
public class AdData {
    public String brandTitle;
    public String adKey;
    public int brandIconId;
    public boolean finishWhenLeft;
    public boolean bigSkip;
}
