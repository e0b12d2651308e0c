/*
 * A loaded ad that presents itself when given an Android Context.
 */
package com.seltatra.ads.loader;

import android.content.Context;

public interface ShowableAd {
    void show(Context context);
}
