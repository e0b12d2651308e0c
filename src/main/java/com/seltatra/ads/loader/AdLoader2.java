package com.seltatra.ads.loader;

import android.content.Context;

/**
 * load starts loading; loadAd2 also supplies the listener that receives the results.
 */
public interface AdLoader2<T extends Ad2> {

    void load(Context context);

    void loadAd2(Context context, AdListener2<T> listener);
}
