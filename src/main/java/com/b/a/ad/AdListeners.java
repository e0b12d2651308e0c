package com.b.a.ad;

import java.util.List;

/**
 * The callbacks of the Koala client.
 */
public final class AdListeners {

    /** One fetch from the ad server. */
    public interface ListLoadCallback {
        void onLoaded(String msg, List<AdData> ads);

        void onError(String msg, int code);
    }

    public interface AdCallback {
        void onSuccess(AdData ad);

        void onFailure(String msg, int code);
    }

    public interface ListCallback {
        void onSuccess(List<AdData> ads);

        void onFailure(String msg, int code);
    }

    public interface CompletionCallback {
        void onComplete(String msg);

        void onClosed(String msg);
    }

    /** onItemAdded: the ad was clicked; onItemRemoved: its page was opened. */
    public interface ItemCallback {
        void onItemAdded(String msg);

        void onItemRemoved(String msg);
    }
}
