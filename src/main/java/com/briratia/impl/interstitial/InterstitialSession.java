/*
 * A mutable holder whose public fields the load callback, the registry and the full-screen
 * activity read and write directly, with no locking or checks.
 */
package com.briratia.impl.interstitial;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.briratia.Ad;
import com.briratia.EtapBuild;
import com.briratia.IAdListener;
import com.briratia.impl.InterstitialController;

import java.util.List;

/**
 * State of one HTML interstitial from load to show, and the extras its screen is started with.
 */
public class InterstitialSession {
    /**
     * InterstitialActivity reads only the placement id and content keys; the placement id must
     * match the session's registry key.
     */
    public static final String EXTRA_AD_DATA = "etap_ad_data";
    public static final String EXTRA_PLACEMENT_ID = "etap_placement_id";
    public static final String EXTRA_AD_OPTIONS = "etap_ad_options";
    public static final String EXTRA_AD_CONTENT = "etap_ad_content";

    public final Context context;
    public String placementId;
    public InterstitialController controller;
    public EtapBuild build;
    public List<Ad> ads;
    public Creative currentAd;
    public WebView webView;
    public boolean shown;
    public boolean loaded;
    /**
     * Close events go to this listener, while load errors go to build.mAdListener, so the two can
     * differ.
     */
    public IAdListener listener;
    public Ad adData;
    public Bundle adOptions;

    public InterstitialSession(Context context) {
        this.context = context;
    }

    /** The ad on show and its HTML. */
    public static class Creative {
        public Details details;
    }

    public static class Details {
        public String content;
    }
}
