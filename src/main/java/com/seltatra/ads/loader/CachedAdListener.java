/*
 * Buffers AdLoadListener events until a delegate is attached, then forwards them. Each callback
 * appends a PendingEvent when no delegate is set, or calls the delegate at once. setDelegate
 * stores the delegate and replays the buffered events in arrival order. Once a delegate is set,
 * later events skip the buffer.
 */
package com.seltatra.ads.loader;

import java.util.ArrayList;
import java.util.List;

public class CachedAdListener<T extends ShowableAd> implements AdLoadListener<T> {
    private static final String EVENT_AD_CLOSED = "onAdClosed";
    private static final String EVENT_AD_LOADED = "onAdLoaded";
    private static final String EVENT_AD_LOAD_FAILED = "onAdLoadFailed";
    private static final String EVENT_AD_LOAD_CANCELED = "onAdLoadCanceled";
    private static final String EVENT_AD_OPENED = "onAdOpened";
    /**
     * These strings serve only as tags matched in setDelegate's switch, so each one just has to be
     * distinct.
     */
    private static final String EVENT_AD_CLICKED = "adClicked";

    /**
     * args holds the ad for a loaded event and the error for a failed one, and is empty otherwise.
     */
    private static class PendingEvent {

        String name;
        Object[] args;

        PendingEvent(String name, Object... args) {
            this.name = name;
            this.args = args;
        }
    }

    private List<PendingEvent> pendingEvents = new ArrayList<>();
    private AdLoadListener<T> listener;

    @Override
    public void onAdClosed() {
        if (listener == null) {
            pendingEvents.add(new PendingEvent(EVENT_AD_CLOSED));
        } else {
            listener.onAdClosed();
        }
    }

    @Override
    public void onAdLoaded(T ad) {
        if (listener == null) {
            pendingEvents.add(new PendingEvent(EVENT_AD_LOADED, ad));
        } else {
            listener.onAdLoaded(ad);
        }
    }

    @Override
    public void onAdLoadFailed(Object error) {
        if (listener == null) {
            pendingEvents.add(new PendingEvent(EVENT_AD_LOAD_FAILED, error));
        } else {
            listener.onAdLoadFailed(error);
        }
    }

    @Override
    public void onAdLoadCanceled() {
        if (listener == null) {
            pendingEvents.add(new PendingEvent(EVENT_AD_LOAD_CANCELED));
        } else {
            listener.onAdLoadCanceled();
        }
    }

    @Override
    public void onAdOpened() {
        if (listener == null) {
            pendingEvents.add(new PendingEvent(EVENT_AD_OPENED));
        } else {
            listener.onAdOpened();
        }
    }

    @Override
    public void onAdClicked() {
        if (listener == null) {
            pendingEvents.add(new PendingEvent(EVENT_AD_CLICKED));
        } else {
            listener.onAdClicked();
        }
    }

    /**
     * The delegate is assigned before the replay, so a callback triggered from inside a delegate
     * method goes straight to it instead of changing the list mid-loop. The buffer is not cleared,
     * so a second setDelegate replays the same events to the new delegate.
     */
    void setDelegate(AdLoadListener<T> delegate) {
        this.listener = delegate;
        for (PendingEvent event : pendingEvents) {
            switch (event.name) {
                case EVENT_AD_CLOSED: {
                    delegate.onAdClosed();
                }
                break;

                case EVENT_AD_LOADED: {
                    // The cast restores T; only onAdLoaded stores into this slot, and it stores a
                    // T.
                    delegate.onAdLoaded((T) event.args[0]);
                }
                break;

                case EVENT_AD_LOAD_FAILED: {
                    delegate.onAdLoadFailed(event.args[0]);
                }
                break;

                case EVENT_AD_LOAD_CANCELED: {
                    delegate.onAdLoadCanceled();
                }
                break;

                case EVENT_AD_OPENED: {
                    delegate.onAdOpened();
                }
                break;

                case EVENT_AD_CLICKED: {
                    delegate.onAdClicked();
                }
                break;
            }
        }
    }
}
