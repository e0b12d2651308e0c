/*
 * Fills the views set up by BrandInterstitialActivity from the object it is given, cast to b.
 * Image and icon URLs are loaded with Glide, title, body and call-to-action text are set directly,
 * and the container is registered with KoalaADAgent so that its reports reach the listener. Every
 * bind method casts without checking, so any other object type throws ClassCastException.
 */
package com.seltatra.ads.kika.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.ad.b;
import com.b.a.ad.c;
import com.bumptech.glide.Glide;
import com.zalrara.pluto.controller.KoalaADAgent;
import com.seltatra.ads.brand.BrandInterstitialActivity;

public class KikaNativeInterstitialAdActivity extends BrandInterstitialActivity {

    private static final String TAG = KikaNativeInterstitialAdActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void bindImage(ImageView mMediaView, Object nativeAd) {
        b nativeSupAd = (b) nativeAd;
        // Uses the same 1200x628 key that the loader put in its request.
        String url = nativeSupAd.g().get("1200x628");
        // Glide.with(this) ties the request to this activity's lifecycle, so the load stops when
        // the activity is destroyed.
        Glide.with(this)
                .load(url)
                .into(mMediaView);
    }

    @Override
    protected void bindTitle(TextView title, Object nativeAd) {
        b nativeSupAd = (b) nativeAd;
        title.setText(nativeSupAd.u());
    }

    @Override
    protected void bindIcon(ImageView icon, Object nativeAd) {
        b nativeSupAd = (b) nativeAd;
        String url = nativeSupAd.j();
        Glide.with(this)
                .load(url)
                .into(icon);
    }

    @Override
    protected void bindCallToAction(TextView callToAction, Object nativeAd) {
        b nativeSupAd = (b) nativeAd;
        callToAction.setText(nativeSupAd.f());
    }

    @Override
    protected void bindBody(TextView body, Object o) {
        b nativeSupAd = (b) o;
        body.setText(nativeSupAd.i());
    }


    @Override
    protected void bindAdViews(Object nativeAd, View nativeContainer, TextView title, ImageView icon,
        ImageView mediaContainer, TextView body, TextView callToAction) {

        b nativeSupAd = (b) nativeAd;
        // Clicks and opens the agent reports for the whole container are forwarded to the
        // listener, when the cache held one: a to onAdClicked and b to onAdOpened.
        KoalaADAgent.registerNativeAdView(nativeSupAd, nativeContainer, new c.a() {
            @Override
            public void a(String ad) {
                // listener is inherited and may be null, so each callback checks it before
                // reporting.
                if (listener != null) {
                    listener.onAdClicked();
                }
                // Logged whether or not a listener exists.
                Log.d(TAG, "ad clicked, please wait");
            }

            @Override
            public void b(String ad) {
                if (listener != null) {
                    listener.onAdOpened();
                }
            }
        });
    }

    @Override
    protected void destroyNativeAd(Object nativeAd) {
        b nativeSupAd = (b) nativeAd;
    }
}
