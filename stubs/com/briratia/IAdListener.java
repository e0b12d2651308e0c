// Stand-in for the Etap SDK's ad listener interface (com.briratia.IAdListener).
package com.briratia;

public interface IAdListener {
    void onAdLoadFinish(Object ad);

    void onAdError(AdError error);

    void onAdClosed();

    void onAdShowed();

    void onAdClicked();
}
