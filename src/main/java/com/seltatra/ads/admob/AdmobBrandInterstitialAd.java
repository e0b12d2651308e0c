/*
 * Shows a brand interstitial by starting AdmobBrandInterstitialActivity, with each
 * AdmobBrandParams field passed as an intent extra. The ad object itself is not in the intent. The
 * activity looks it up in AdCache under adToken, so the ad and its listener must be cached under
 * that token before show runs.
 */
package com.seltatra.ads.admob;

import android.content.Context;
import android.content.Intent;

import com.seltatra.ads.admob.activity.AdmobBrandInterstitialActivity;
import com.seltatra.ads.loader.ShowableAd;

public class AdmobBrandInterstitialAd implements ShowableAd {
    private AdmobBrandParams params;

    public AdmobBrandInterstitialAd(AdmobBrandParams params) {
        this.params = params;
    }

    @Override
    public void show(Context context)  {
        Intent intent = new Intent(context, AdmobBrandInterstitialActivity.class);
        intent.putExtra(AdmobBrandInterstitialActivity.EXTRA_AD_TOKEN, params.adToken);
        // This path always asks for the brand header; the activity's own default for this extra is
        // also true.
        intent.putExtra(AdmobBrandInterstitialActivity.EXTRA_SHOW_BRAND, true);
        intent.putExtra(AdmobBrandInterstitialActivity.EXTRA_BRAND_TITLE, params.title);
        intent.putExtra(AdmobBrandInterstitialActivity.EXTRA_BRAND_ICON_ID, params.iconId);
        intent.putExtra(AdmobBrandInterstitialActivity.EXTRA_FINISH_WHEN_LEFT, params.finishWhenLeft);
        intent.putExtra(AdmobBrandInterstitialActivity.EXTRA_BIG_SKIP, params.bigSkip);

        context.startActivity(intent);
    }
}
