/*
 * Lets loading start before anyone listens. load feeds an internal CachedAdListener, and a later
 * loadAd attaches the caller's listener, which receives the buffered events. If loadAd comes
 * first, doLoad gets the caller's listener directly.
 */
package com.seltatra.ads.loader;

import android.content.Context;

public abstract class BaseAdLoader<T extends ShowableAd> implements ShowableAdLoader<T> {

    /**
     * doLoad runs at most once per loader, whichever of load or loadAd comes first.
     */
    private boolean started = false;
    /**
     * Non-null only after load; when set, loadAd hands its listener over to it instead of starting
     * a load.
     */
    private CachedAdListener<T> listener;

    protected abstract String getAdUnitId();

    @Override
    public void loadAd(Context context, AdLoadListener<T> listenerRef) {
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

    protected void startLoad(Context context, AdLoadListener<T> listenerRef) {
        if (!started) {
            started = true;
            doLoad(context, listenerRef);
        }
    }

    protected abstract void doLoad(Context context, AdLoadListener<T> listenerRef);
}
