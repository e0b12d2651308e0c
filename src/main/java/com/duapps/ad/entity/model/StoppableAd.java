/*
 * Extends BaseAd with a public retry counter and a reset that clears the loaded and expired flags.
 */
package com.duapps.ad.entity.model;

import android.content.Context;

/**
 * 可以停止的广告
 *
 */
public abstract class StoppableAd<T> extends BaseAd<T> {

    public int retryCount;

    public StoppableAd(Context context, int adType, long timeout) {
        super(context, adType, timeout);
    }

    public void reset() {
        loaded = false;
        expired = false;
    }
}
