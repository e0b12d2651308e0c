package com.seltatra.ads.loader;

import android.content.Context;

public abstract class BaseAdLoader<T extends Ad2> implements AdLoader2<T> {

    /**
     * doLoad runs at most once per loader, whichever of load or loadAd2 comes first.
     */
    private boolean started = false;
    private CachedAdListener<T> listener;

    protected abstract String getAdUnitId();

    @Override
    public void loadAd2(Context context, AdListener2<T> listenerRef) {
        // After a preload through load, the caller's listener receives the buffered events.
        if (listener != null) {
            listener.setDelegate(listenerRef);
        } else {
            startLoad(context, listenerRef);
        }
    }

    @Override
    public void load(Context context) {
        if (listener == null) {
            listener = new CachedAdListener<>();
        }

        startLoad(context, listener);
    }

    protected void startLoad(Context context, AdListener2<T> listenerRef) {
        if (!started) {
            started = true;
            doLoad(context, listenerRef);
        }
    }

    protected abstract void doLoad(Context context, AdListener2<T> listenerRef);
}
