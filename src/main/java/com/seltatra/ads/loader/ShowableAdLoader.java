package com.seltatra.ads.loader;

import android.content.Context;

/**
 * load starts loading; loadAd also supplies the listener that receives the results.
 */
public interface ShowableAdLoader<T extends ShowableAd> {

    void load(Context context);

    void loadAd(Context context, AdLoadListener<T> listener);
}
