/*
 * Shows a loaded DU ad by starting DuNativeInterstitialAdActivity, passing the AdCache key and the
 * branding options from the shared AdData as intent extras. Nothing is loaded here; the key must
 * already have an entry.
 */
package com.seltatra.ads.dap;

import android.content.Context;
import android.content.Intent;

import com.seltatra.ads.AdData;
import com.seltatra.ads.dap.activity.DuNativeInterstitialAdActivity;
import com.seltatra.ads.loader.ShowableAd;

public class DuNativeInterstitialAd implements ShowableAd {

	private AdData adInfo;

	public DuNativeInterstitialAd(AdData data) {
		this.adInfo = data;
	}
	
	@Override
	public void show(Context context) {
		Intent intent = new Intent(context, DuNativeInterstitialAdActivity.class);
		intent.putExtra("extra_ad_token", adInfo.adKey);
		// Branding is always switched on here, and the remaining extras are the values given to
		// the loader's constructor.
		intent.putExtra("extra_show_brand", true);
		intent.putExtra("extra_brand_title", adInfo.brandTitle);
		intent.putExtra("extra_brand_icon_id", adInfo.brandIconId);
		intent.putExtra("extra_finish_when_left", adInfo.finishWhenLeft);
		intent.putExtra("extra_big_skip", adInfo.bigSkip);
		context.startActivity(intent);
	}

}
