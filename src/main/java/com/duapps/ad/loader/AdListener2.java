package com.duapps.ad.loader;

import com.duapps.ad.AdError2;

/**
 * Told the result of a slot loader's load.
 */
public interface AdListener2 {

    void onAdError(AdError2 error);
}
