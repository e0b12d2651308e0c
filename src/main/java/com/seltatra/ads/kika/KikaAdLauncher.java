/*
 * Holds the settings of one loaded ad. When shown, it starts KikaNativeInterstitialAdActivity and
 * passes those settings as intent extras, including the token the loader used as the AdCache key
 * for that ad.
 */
package com.seltatra.ads.kika;

import android.content.Context;
import android.content.Intent;

import com.seltatra.ads.AdData;
import com.seltatra.ads.kika.activity.KikaNativeInterstitialAdActivity;
import com.seltatra.ads.loader.ShowableAd;

public class KikaAdLauncher implements ShowableAd {

    /**
     * This is the loader's own AdData object, not a copy, so a later doLoad on the same loader
     * that replaces adKey also changes what this launcher sends.
     */
    private AdData adSettings;

    public KikaAdLauncher(AdData adConfigData) {
        this.adSettings = adConfigData;
    }

    @Override
    public void show(Context context) {
        Intent intent = new Intent(context, KikaNativeInterstitialAdActivity.class);
        intent.putExtra("extra_ad_token", adSettings.adKey);
        // The brand header is always requested, whatever the settings hold.
        intent.putExtra("extra_show_brand", true);
        intent.putExtra("extra_brand_title", adSettings.brandTitle);
        intent.putExtra("extra_brand_icon_id", adSettings.brandIconId);
        intent.putExtra("extra_finish_when_left", adSettings.finishWhenLeft);
        intent.putExtra("extra_big_skip", adSettings.bigSkip);
        context.startActivity(intent);
    }
}
