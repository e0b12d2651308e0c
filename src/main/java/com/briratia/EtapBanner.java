/*
 * Wraps a BannerView for one placement. The constructor creates the view with the build's
 * placement id, and load() attaches the build and starts a DspAdLoader whose BannerLoadCallback
 * works on that view. getView() hands the view to the host layout, and clean() drops its content,
 * stops its timer and destroys its WebView. Every public method except getContext catches
 * Throwable and prints it, so a failure yields null or false instead of an exception. The intended
 * order is construct, setAdListener, load, then getView or isAdLoaded, with clean last.
 */
package com.briratia;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.briratia.impl.AdConstants;
import com.briratia.impl.dsp.DspAdLoader;
import com.briratia.impl.view.BannerLoadCallback;
import com.briratia.impl.view.BannerView;

public class EtapBanner {

    private Context context;

    private BannerView bannerView;

    private EtapBuild build;

    static {
        String bannerInitValue = AdConstants.BANNER_INIT_VALUE;
    }

    public EtapBanner(Context context, EtapBuild etapBuild) {
        try {
            this.context = context;
            this.build = etapBuild;
            // If this line or the next throws, bannerView may stay null. Later calls then fail
            // inside their own try blocks and only print the error.
            bannerView = new BannerView(context);
            bannerView.setPlacementId(etapBuild.mPlacementId);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void load() {
        try {
            BannerView view = bannerView;
            // The build must be attached before loading, because the loader takes its loadFrom
            // value from view.etapBuild.
            view.etapBuild = build;
            new DspAdLoader(view.context, view.placementId, view.etapBuild.loadFrom,
                    new BannerLoadCallback(view)).load();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public View getView() {
        try {
            return bannerView;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    public void setAdListener(IAdListener listener) {
        try {
            bannerView.setAdListener(listener);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void clean() {
        try {
            BannerView view = bannerView;
            try {
                if (view.contentView != null) {
                    view.contentView.destroyDrawingCache();
                    view.contentView = null;
                }
                if (view.adContent != null) {
                    view.adContent = null;
                }
                if (view.adData != null) {
                    view.adData = null;
                }
                if (view.adList != null) {
                    view.adList.clear();
                    view.adList = null;
                }
                view.active = false;
                // Cancels the timer only when it is present and not already cancelled.
                if (view.timer != null && !view.timer.cancelled) {
                    view.timer.cancel();
                }
                if (view.webView != null) {
                    // The WebView is detached from its parent before destroy(), as Android advises
                    // for WebViews, and the reference is then cleared.
                    ViewParent parent = view.webView.getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(view.webView);
                    }
                    view.webView.removeAllViews();
                    view.webView.destroy();
                    view.webView = null;
                }
                view.removeAllViews();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    public boolean isAdLoaded() {
        try {
            // Returns false when bannerView is null, because the resulting exception is caught.
            return bannerView.adLoaded;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }


    /**
     * Returns the unique id of this ad placement.
     *
     * @return the placementId.
     */
    public String getPlacementId() {
        try {
            // Returns null if no build was supplied.
            return build.mPlacementId;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    public Context getContext() {
        return context;
    }

}
