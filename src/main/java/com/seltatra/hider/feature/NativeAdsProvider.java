package com.seltatra.hider.feature;

import android.content.Context;

import com.seltatra.ads.admob.AdmobNativeCardAdapter;
import com.seltatra.ads.loader.AdAdapter;

/**
 * Gives the main screen the adapter that shows its native ad cards.
 */
public class NativeAdsProvider {

    public static AdAdapter createNativeAdAdapter(Context context) {
        return new AdmobNativeCardAdapter(context);
    }
}
