/*
 * Sets up an ad provider from a context and a map of ad unit ids.
 */
package com.seltatra.ads.loader;

import android.content.Context;

import java.util.HashMap;

public interface Initializer {
    void init(Context context, HashMap<String, String> adUnitIds);
}
