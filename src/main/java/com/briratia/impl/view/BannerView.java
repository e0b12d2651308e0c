/*
 * A FrameLayout whose public fields carry the banner's load state; BannerLoadCallback clears
 * adLoaded on failure and chooses which listener to tell.
 */
package com.briratia.impl.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.briratia.Ad;
import com.briratia.EtapBuild;
import com.briratia.IAdListener;

import java.util.List;

/**
 * The banner's view and its load state.
 */
public class BannerView extends FrameLayout {
    public EtapBuild etapBuild;
    public final Context context;
    public String placementId;
    public View contentView;
    public String adContent;
    public Ad adData;
    public List<Ad> adList;
    public boolean active;
    public RefreshTimer timer;
    public WebView webView;
    public boolean adLoaded;
    /**
     * Package-private and set only through setAdListener; when non-null, it takes precedence over
     * etapBuild.mAdListener for load errors.
     */
    IAdListener adListener;

    public BannerView(Context context) {
        super(context);
        this.context = context;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(IAdListener listener) {
        this.adListener = listener;
    }

    /** The banner's refresh schedule. */
    public static class RefreshTimer {
        public boolean cancelled;

        /**
         * Only sets the flag; whatever runs the schedule has to check cancelled itself.
         */
        public void cancel() {
            cancelled = true;
        }
    }
}
