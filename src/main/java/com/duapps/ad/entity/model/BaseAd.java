/*
 * Holds the shared state of one ad request: loaded, clicked, visible and expired flags, timeout,
 * priority, tag and last load time. An internal AdCallback turns ad-side events into calls on the
 * AdItemListener set through setListener. Errors reach that listener only after
 * setListening(true). Completion is reported as a close whenever a listener is set, and load
 * events are dropped.
 */
package com.duapps.ad.entity.model;

import android.content.Context;

import com.duapps.ad.AdCallback;
import com.duapps.ad.AdError;
import com.duapps.ad.internal.config.AdSettings;

/**
 * 广告基类
 *
 */
public class BaseAd<T> {

    public volatile boolean loaded;
    public volatile boolean clicked;

    public long timeout;
    public int priority;
    protected int adType;

    public String tag;
    protected Context context;

    public long lastLoadTime;

    public volatile boolean visible;
    public volatile boolean expired;

    protected AdItemListener listener;
    /**
     * Starts as false, so onError forwards nothing until setListening(true) is called.
     */
    private boolean listening;

    protected AdCallback callback = new AdCallback() {
        @Override
        public void onError(AdError error) {
            if (listener != null && listening) {
                listener.onAdError(BaseAd.this, error);
            }
        }

        @Override
        public void onLoaded(AdItem ad) {

        }

        @Override
        public void onComplete() {
            if (listener != null) {
                listener.onAdClosed(BaseAd.this);
            }
        }
    };

    public BaseAd(Context context, int adType, long timeout) {
        this(context, adType, timeout, "");
    }

    public BaseAd(Context context, int adType, long timeout, String tag) {
        this.timeout = timeout;
        this.context = context;
        this.adType = adType;
        this.tag = tag;
        // Both constructors end here, so every instance passes its ad type to
        // AdSettings.registerAdType.
        AdSettings.registerAdType(adType);
    }

    public void setListening(boolean listening) {
        this.listening = listening;
    }

    public void setListener(AdItemListener listener) {
        this.listener = listener;
    }

    public int getLoadState() {
        return 0;
    }

    public int getShowState() {
        return 0;
    }

    public void onDestroy() {

    }

    public T getAd() {
        return null;
    }

}
