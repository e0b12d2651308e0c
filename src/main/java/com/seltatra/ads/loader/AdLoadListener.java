/*
 * Lifecycle callbacks for one ad, typed by the ShowableAd delivered on load.
 */
package com.seltatra.ads.loader;

public interface AdLoadListener<T extends ShowableAd> {
    void onAdClosed();

    void onAdLoaded(T ad);

    void onAdLoadFailed(Object error);

    void onAdLoadCanceled();

    void onAdOpened();

    void onAdClicked();
}
