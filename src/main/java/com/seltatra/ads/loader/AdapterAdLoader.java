package com.seltatra.ads.loader;

import android.content.Context;

/**
 * A loader whose load call also takes the AdAdapter alongside the listener.
 */
public interface AdapterAdLoader<T extends Ad2> extends AdLoader2<T> {
    void loadWithAdapter(Context context, AdListener2<T> listener, AdAdapter adapter);
}
