/*
 * Loader variant that also takes an AdAdapter with the context and listener.
 */
package com.seltatra.ads.loader;

import android.content.Context;

public interface AdapterAdLoader<T extends ShowableAd> extends ShowableAdLoader<T> {
    void loadWithAdapter(Context context, AdLoadListener<T> listener, AdAdapter adapter);
}
