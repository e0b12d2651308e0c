package com.duapps.ad.loader;

import com.duapps.ad.AdError;

/**
 * Told the result of a slot loader's load.
 */
public interface AdListener {

    void onAdError(AdError error);
}
