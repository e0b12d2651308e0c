/*
 * Delivers ad results to listener callbacks by posting each call as a Runnable to the handler from
 * AppExecutors.getHandler, so the callback runs later on that handler's thread instead of on the
 * caller's. Every method follows one pattern: a null callback is ignored, the arguments are
 * captured unchanged, and any exception thrown while posting is swallowed, so that notification is
 * silently lost. Exceptions thrown by the callback itself happen inside run, outside these try
 * blocks.
 */
package com.zalrara.pluto.util;

import com.b.a.ad.AdData;
import com.b.a.ad.AdListeners;
import com.adsdk.core.thread.AppExecutors;

import java.util.List;

/**
 * Posts listener callbacks instead of invoking them directly.
 */
public final class CallbackDispatcher {

    /**
     * Posts callback.onFailure with the message and code; the caller returns before the callback
     * runs.
     */
    public static void notifyError(
            final AdListeners.AdCallback callback,
            final String message,
            final int errorCode
    ) {
        // The null check happens on the calling thread, so a null callback never reaches the
        // handler.
        if (callback != null) {
            try {
                AppExecutors.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(message, errorCode);
                    }
                });
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    /**
     * Same as the AdCallback overload, for a list callback.
     */
    public static void notifyError(
            final AdListeners.ListCallback callback,
            final String message,
            final int errorCode
    ) {
        if (callback != null) {
            try {
                AppExecutors.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(message, errorCode);
                    }
                });
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    /**
     * The same AdData reference is handed over, so changes made to it before the posted task runs
     * are seen by the callback.
     */
    public static void notifySuccess(
            final AdListeners.AdCallback callback,
            final AdData ad
    ) {
        if (callback != null) {
            try {
                AppExecutors.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(ad);
                    }
                });
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    /**
     * ListLoadCallback reports failure through onError rather than onFailure.
     */
    public static void notifyError(
            final AdListeners.ListLoadCallback callback,
            final String message,
            final int errorCode
    ) {
        if (callback != null) {
            try {
                AppExecutors.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(message, errorCode);
                    }
                });
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    /**
     * The list is passed as the same object, not a copy, so changes made to it before the posted
     * task runs are seen by the callback.
     */
    public static void notifySuccess(
            final AdListeners.ListCallback callback,
            final List<AdData> ads
    ) {
        if (callback != null) {
            try {
                AppExecutors.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(ads);
                    }
                });
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    /**
     * Forwards both the message and the list to onLoaded in one posted task.
     */
    public static void notifySuccess(
            final AdListeners.ListLoadCallback callback,
            final String message,
            final List<AdData> ads
    ) {
        if (callback != null) {
            try {
                AppExecutors.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(message, ads);
                    }
                });
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    /**
     * Posts onComplete with the message; a null message is passed through as it is.
     */
    public static void notifyComplete(
            final AdListeners.CompletionCallback callback,
            final String message
    ) {
        if (callback != null) {
            try {
                AppExecutors.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(message);
                    }
                });
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    /**
     * Posts the item to onItemAdded.
     */
    public static void notifyPrimary(final AdListeners.ItemCallback callback, final String item) {
        if (callback != null) {
            try {
                AppExecutors.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onItemAdded(item);
                    }
                });
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * Posts the item to onItemRemoved, the counterpart of notifyPrimary.
     */
    public static void notifyAlternate(final AdListeners.ItemCallback callback, final String item) {
        if (callback != null) {
            try {
                AppExecutors.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onItemRemoved(item);
                    }
                });
            } catch (Exception e) {
                // do nothing
            }
        }
    }
}
