package com.seltatra.hide.network;

/**
 * Callbacks of the app's server requests.
 */
public class RequestCallbacks {

    public interface ResultListener {
        /** Called on the main thread with the HTTP status (-1 when the request failed). */
        void onResult(int code, Object result);
    }
}
