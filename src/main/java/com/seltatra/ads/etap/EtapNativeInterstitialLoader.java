/*
 * Loads one native Etap ad with a 1200x627 creative and hands it to the caller as a ShowableAd.
 * doLoad registers the listener in AdCache under a random key. When the load finishes with an
 * EtapNative, it stores that object under the same key and returns an EtapNativeInterstitialAd.
 * Errors and any other result remove the key and report failure. The same IAdListener keeps
 * forwarding show, click and close events to the caller's listener after loading.
 */
package com.seltatra.ads.etap;

import android.content.Context;
import android.util.Log;

import com.briratia.Ad;
import com.briratia.AdError;
import com.briratia.EtapAdType;
import com.briratia.EtapBuild;
import com.briratia.EtapLib;
import com.briratia.EtapNative;
import com.briratia.IAdListener;
import com.seltatra.ads.AdData;
import com.seltatra.ads.cache.AdCache;
import com.seltatra.ads.loader.AdLoadListener;
import com.seltatra.ads.loader.BaseAdLoader;
import com.seltatra.ads.loader.ShowableAd;

public class EtapNativeInterstitialLoader extends BaseAdLoader<ShowableAd> {

	private static String TAG = "EtapNativeInterstitialLoader";
	
	private String placementId;
	
	private AdData adInfo = new AdData();

	public EtapNativeInterstitialLoader(String placementId, String brandTitle, int brandIconId, boolean finishWhenLeft, boolean bigSkip) {
		this.placementId = placementId;
		
		this.adInfo.brandIconId = brandIconId;
		this.adInfo.brandTitle = brandTitle;
		this.adInfo.finishWhenLeft = finishWhenLeft;
		this.adInfo.bigSkip = bigSkip;
	}
	
	@Override
	protected void doLoad(Context context, final AdLoadListener<ShowableAd> listener) {
		// The key is the text of a random double in [0,1), such as "0.4821337". It is also stored
		// in the shared adInfo, so a later doLoad on this loader replaces it.
		final String key = Double.toString(Math.random());
		adInfo.adKey = key;
		AdCache.putListener(key, listener);
		Log.d(TAG, "begin load etap");
		// setAdsNum(1) asks for a single ad, and the creative size is the one the activity later
		// reads in bindImage.
		EtapLib.load(new EtapBuild.Builder(context, placementId, EtapAdType.NATIVE.getType(), new IAdListener() {
			@Override
			public void onAdLoadFinish(Object obj) {
				// Only an EtapNative counts as success. null or any other type takes the failure
				// branch with a fixed message.
				if (obj != null && obj instanceof EtapNative) {
					// The raw EtapNative is stored, and the activity casts the object it binds
					// straight to EtapNative.
					AdCache.put(adInfo.adKey, obj);
					listener.onAdLoaded(new EtapNativeInterstitialAd(adInfo));
				} else {
					Log.d(TAG, "obj ist null");
					AdCache.remove(key);
					listener.onAdLoadFailed("obj is null");
				}
			}

			@Override
			public void onAdError(AdError error) {
				AdCache.remove(key);
				Log.e(TAG, "load etap ad failed, code=" + error.getErrorCode() + "; msg=" + error.getMsg());
				listener.onAdLoadFailed("load etap ad failed, code=" + error.getErrorCode() + "; msg=" + error.getMsg());
			}

			// These callbacks fire after loading, while the ad is on screen, and reach the same
			// listener as the load result.
			@Override
			public void onAdClosed() {
				Log.d(TAG, "etap native interstitial ad closed");
				listener.onAdClosed();
			}

			@Override
			public void onAdShowed() {
				listener.onAdOpened();
				Log.d(TAG, "etap native interstitial ad showed");
			}

			@Override
			public void onAdClicked() {
				listener.onAdClicked();
				Log.d(TAG, "etap native interstitial ad clicked");
			}
		}).setAdsNum(1).setCreatives(Ad.AD_CREATIVE_SIZE_1200x627).build());
	}

	/**
	 * Returns a fixed label for this loader.
	 */
	@Override
	protected String getAdUnitId() {
		return "etap";
	}

}
