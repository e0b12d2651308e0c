/*
 * Fills the branded interstitial layout from a DuAdHolder. Each bind method casts the passed
 * object to DuAdHolder and reads text or image URLs from loadedAd, and Glide fetches the URLs into
 * the image views. Registering the ad view and destroying the ad both go through requestedAd, so
 * both holder fields must be set before binding, as the DU loader does.
 */
package com.seltatra.ads.dap.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seltatra.ads.brand.BrandInterstitialActivity;
import com.seltatra.ads.dap.DuAdHolder;

public class DuNativeInterstitialAdActivity extends BrandInterstitialActivity {

	private static final String TAG = "DuNativeInterstitialAdActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void bindImage(ImageView imageView, Object obj) {
		// The cast throws ClassCastException for any object other than a DuAdHolder.
		String imgUrl = ((DuAdHolder)obj).loadedAd.l();
		Glide.with(this).load(imgUrl).into(imageView);
	}

	@Override
	protected void bindTitle(TextView titleView, Object obj) {
		titleView.setText(((DuAdHolder)obj).loadedAd.i());
	}

	@Override
	protected void bindIcon(ImageView iconView, Object obj) {
		String iconUrl = ((DuAdHolder)obj).loadedAd.k();
		Glide.with(this).load(iconUrl).into(iconView);
	}

	@Override
	protected void bindCallToAction(TextView buttonView, Object obj) {
		buttonView.setText(((DuAdHolder)obj).loadedAd.n());
	}

	@Override
	protected void bindBody(TextView bodyView, Object obj) {
		bodyView.setText(((DuAdHolder)obj).loadedAd.j());
	}

	/**
	 * Only adView is handed to the loader object; the separate title, icon, image, body and button
	 * views are not registered.
	 */
	@Override
	protected void bindAdViews(Object obj, View adView, TextView titleView, ImageView iconView,
			ImageView imageView, TextView bodyView, TextView buttonView) {
		((DuAdHolder)obj).requestedAd.a(adView);
	}

	@Override
	protected void destroyNativeAd(Object obj) {
		((DuAdHolder)obj).requestedAd.g(); 
	}

}
