/*
 * Fills the branded interstitial layout from an EtapNative holding a list of ads. Each bind method
 * casts the passed object and uses only the first ad in the list. Each one returns without
 * touching its view when the list is null or empty, so the layout keeps its default content. Glide
 * fetches the creative and icon URLs into the image views. bindAdViews registers the whole ad view
 * with the first ad and makes taps on the body text count as taps on that view.
 */
package com.seltatra.ads.etap.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briratia.Ad;
import com.briratia.EtapNative;
import com.seltatra.ads.brand.BrandInterstitialActivity;

import java.util.List;

public class EtapNativeInterstitialAdActivity extends BrandInterstitialActivity {

    private static final String TAG = "EtapNativeInterstitialAdActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void bindImage(ImageView imageView, Object obj) {
        EtapNative etapNative = (EtapNative) obj;
        // Guard against a missing or empty ad list, for example when a load returned no ads; the
        // four other bind methods repeat this guard.
        if (etapNative.getAds() == null || etapNative.getAds().size() < 1) {
            return;
        }
        // Reads the 1200x627 creatives, the size the loader requested. If the list is null or
        // empty, the image view stays unset.
        List<String> creativeList = ((Ad) etapNative.getAds().get(0)).getCreatives(Ad.AD_CREATIVE_SIZE_1200x627);
        if (creativeList != null && creativeList.size() >= 1) {
            String imgUrl = creativeList.get(0);
            Glide.with(this).load(imgUrl).into(imageView);
        }
    }

    @Override
    protected void bindTitle(TextView titleView, Object obj) {
        EtapNative etapNative = (EtapNative) obj;
        if (etapNative.getAds() == null || etapNative.getAds().size() < 1) {
            return;
        }
        // The ad's name is shown as the title.
        titleView.setText(((Ad) etapNative.getAds().get(0)).getName());
    }

    @Override
    protected void bindIcon(ImageView iconView, Object obj) {
        EtapNative etapNative = (EtapNative) obj;
        if (etapNative.getAds() == null || etapNative.getAds().size() < 1) {
            return;
        }
        String iconUrl = ((Ad) etapNative.getAds().get(0)).getIcon();
        Glide.with(this).load(iconUrl).into(iconView);
    }

    @Override
    protected void bindCallToAction(TextView buttonView, Object obj) {
        EtapNative etapNative = (EtapNative) obj;
        if (etapNative.getAds() == null || etapNative.getAds().size() < 1) {
            return;
        }
        buttonView.setText(((Ad) etapNative.getAds().get(0)).getAdCallToAction());
    }

    @Override
    protected void bindBody(TextView bodyView, Object obj) {
        EtapNative etapNative = (EtapNative) obj;
        if (etapNative.getAds() == null || etapNative.getAds().size() < 1) {
            return;
        }
        // The ad's recommend message is shown as the body text.
        bodyView.setText(((Ad) etapNative.getAds().get(0)).getRecommendMessage());
    }

    @Override
    protected void bindAdViews(Object obj, final View adView, TextView titleView, ImageView iconView,
                               ImageView imageView, TextView buttonView, TextView bodyView) {
        EtapNative etapNative = (EtapNative) obj;
        if (etapNative.getAds() == null || etapNative.getAds().size() < 1) {
            return;
        }
        // registerView ties adView to the first ad, which the body click forwarding below relies
        // on.
        etapNative.registerView(adView, (Ad) etapNative.getAds().get(0));
        // 将 bodyView 的点击转发给 adView
        bodyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick runs whatever click listener adView has, so a tap on the body
                // follows the same path as a tap on the ad view.
                adView.performClick();
            }
        });
    }

    @Override
    protected void destroyNativeAd(Object obj) {
        EtapNative etapNative = (EtapNative) obj;
    }

}
