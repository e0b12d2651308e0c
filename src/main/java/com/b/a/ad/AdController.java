package com.b.a.ad;

import android.view.View;

import java.util.List;

/**
 * The Koala client's calls: load one or several ads, report their events, show and bind them.
 */
public interface AdController {
    void requestAd(AdRequest.AdRequestBuilder request, AdListeners.AdCallback callback);

    void requestAds(AdRequest.AdRequestBuilder request, AdListeners.ListCallback callback);

    void reportClick(AdData ad);

    void reportImpression(AdData ad);

    void reportClose(AdData ad);

    void destroyAd(AdData ad);

    void preloadAd(AdData ad);

    void showAd(AdData ad, AdListeners.CompletionCallback callback);

    void bindView(AdData ad, View view, AdListeners.ItemCallback callback);

    void bindViewWithClickables(AdData ad, View view, AdListeners.ItemCallback callback, List<View> clickables);
}
