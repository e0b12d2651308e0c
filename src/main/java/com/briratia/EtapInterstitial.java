/*
 * Drives a full-screen interstitial for one placement through an InterstitialSession. The
 * constructor creates the session and a controller whose owner points back to it. load() builds a
 * native, single-ad request for the 1200x627 creative and starts a DspAdLoader with an
 * InterstitialLoadCallback. show() registers the session in InterstitialRegistry and launches
 * InterstitialActivity with the ad extras, and onDestory() clears the session and unregisters it.
 * show() needs load() to have run first because it reads session.build, and only show() catches
 * exceptions.
 */
package com.briratia;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.briratia.impl.InterstitialController;
import com.briratia.impl.dsp.DspAdLoader;
import com.briratia.impl.interstitial.InterstitialActivity;
import com.briratia.impl.interstitial.InterstitialLoadCallback;
import com.briratia.impl.interstitial.InterstitialRegistry;
import com.briratia.impl.interstitial.InterstitialSession;

public class EtapInterstitial {

    private Context context;

    private EtapBuild build;

    private InterstitialSession session;

    public EtapInterstitial(final Context context, final EtapBuild etapBuild) {
        this.context = context;
        this.build = etapBuild;
        session = new InterstitialSession(context);
        session.placementId = etapBuild.mPlacementId;
        // The owner link lets the controller reach the same session that the loader and show()
        // use.
        session.controller = new InterstitialController(session.context);
        session.controller.owner = session;
    }

    public void load() {
        InterstitialSession interstitialSession = session;
        EtapBuild etapBuild = build;
        // Reuses the caller's placement id and listener but always requests the NATIVE type,
        // whatever the caller's build specified.
        EtapBuild.Builder builder = new EtapBuild.Builder(interstitialSession.context, etapBuild.mPlacementId,
                EtapAdType.NATIVE.getType(), etapBuild.mAdListener);
        builder.setCreatives(Ad.AD_CREATIVE_SIZE_1200x627);
        builder.setAdsNum(1);
        interstitialSession.build = builder.build();
        // loadFrom is copied across separately because the Builder constructor does not take it.
        interstitialSession.build.loadFrom = etapBuild.loadFrom;
        new DspAdLoader(interstitialSession.context, interstitialSession.placementId, interstitialSession.build.loadFrom,
                new InterstitialLoadCallback(interstitialSession)).load();
    }

    public void onDestory() {
        InterstitialSession interstitialSession = session;
        if (interstitialSession.ads != null) {
            interstitialSession.ads.clear();
            interstitialSession.ads = null;
        }
        if (interstitialSession.build != null) {
            interstitialSession.build = null;
        }
        // Removes the registry entry that show() added under this placement id.
        InterstitialRegistry.getInstance()
                .remove(interstitialSession.placementId);
        interstitialSession.currentAd = null;
        if (interstitialSession.webView != null) {
            ViewParent parent = interstitialSession.webView.getParent();
            if (parent != null) {
                ((ViewGroup)parent).removeView(interstitialSession.webView);
            }
            interstitialSession.webView.removeAllViews();
            interstitialSession.webView.destroy();
            interstitialSession.webView = null;
        }
    }

    public void setAdListener(IAdListener listener) {
        session.listener = listener;
    }

    public void show() {
        InterstitialSession interstitialSession = session;
        try {
            // The shown flag makes show() once-only per session; a second call reports
            // ALREADY_DISPLAYED. onDestory() does not reset the flag, so calling show() after it
            // still reports ALREADY_DISPLAYED.
            if (!interstitialSession.shown) {
                InterstitialRegistry registry = InterstitialRegistry.getInstance();
                String placementId = interstitialSession.placementId;
                // Registered under the same placement id that is put into the intent below.
                registry.sessions.put(placementId, interstitialSession);
                Intent intent = EtapActivity.getIntent(interstitialSession.build.mContext,
                        InterstitialActivity.class);
                intent.putExtra(InterstitialSession.EXTRA_AD_DATA, interstitialSession.adData);
                intent.putExtra(InterstitialSession.EXTRA_PLACEMENT_ID, interstitialSession.placementId);
                intent.putExtra(InterstitialSession.EXTRA_AD_OPTIONS, interstitialSession.adOptions);
                // The content extra is added only when a current ad exists.
                if (interstitialSession.currentAd != null) {
                    intent.putExtra(InterstitialSession.EXTRA_AD_CONTENT, interstitialSession.currentAd.details.content);
                }
                // The flag is set before startActivity, so a launch that throws still counts as
                // shown.
                interstitialSession.shown = true;
                interstitialSession.build.mContext.startActivity(intent);
                // List listeners receive onAdShowed(null) and others the no-argument form. A
                // listener that was never set causes an exception here, which is caught and
                // printed after the activity has already started.
                if (interstitialSession.listener instanceof IListAdListener) {
                    ((IListAdListener)interstitialSession.listener).onAdShowed(null);
                } else {
                    interstitialSession.listener.onAdShowed();
                }
            } else {
                interstitialSession.listener.onAdError(AdError.ALREADY_DISPLAYED);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    public boolean isAdLoaded() {
        return session.loaded;
    }

    public Context getContext() {
        return context;
    }

}
