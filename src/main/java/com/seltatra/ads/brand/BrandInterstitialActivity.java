/*
 * Full-screen activity that shows a cached native ad beneath a brand title and icon, with a skip
 * control. onCreate reads the ad token and display flags from intent extras, fetches the ad object
 * and its listener from AdCache by that token, and has subclasses bind the ad into an inflated
 * layout. Skip, the back key and a failed setup each report onAdClosed and then finish; finish
 * destroys the ad through the subclass and removes the cache entry. With finishWhenLeft, a
 * receiver registered between onResume and onPause also finishes the activity when system dialogs
 * are closed.
 */
package com.seltatra.ads.brand;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltatra.ads.cache.AdCache;
import com.seltatra.ads.loader.AdLoadListener;
import com.seltatra.ads.loader.R;

public abstract class BrandInterstitialActivity extends AppCompatActivity {
    private static final String TAG = "a";

    /**
     * Set to each instance in onCreate, so it holds the most recently created one;
     * getCurrentActivity lets other code finish it.
     */
    private static Activity currentActivity;
    public static Activity getCurrentActivity() {
        return currentActivity;
    }


    private boolean dismissed = false;
    protected AdLoadListener listener;
    protected String adToken = null;
    private Object nativeAd;
    private String brandTitle = null;
    private int brandIconId = 0;
    private boolean stopped = false;
    private boolean finishWhenLeft = false;
    private boolean bigSkip = false;

    public static final String EXTRA_AD_TOKEN = "extra_ad_token";
    public static final String EXTRA_SHOW_BRAND = "extra_show_brand";
    public static final String EXTRA_BRAND_TITLE = "extra_brand_title";
    public static final String EXTRA_BRAND_ICON_ID = "extra_brand_icon_id";
    public static final String EXTRA_FINISH_WHEN_LEFT = "extra_finish_when_left";
    public static final String EXTRA_BIG_SKIP = "extra_big_skip";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so these calls run ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        stopped = false;
        super.onCreate(savedInstanceState);
        currentActivity = this;
        // Branding is shown unless the extra is present and false.
        boolean showBranding = getIntent().getBooleanExtra(EXTRA_SHOW_BRAND, true);
        setContentView(R.layout.activity_brand_interstitial_acitivity);
        adToken = getIntent().getStringExtra(EXTRA_AD_TOKEN);

        Log.d(TAG, "onCreate listener:" + listener);
        Log.d(TAG, "onCreate adToken:" + adToken);
        brandTitle = getIntent().getStringExtra(EXTRA_BRAND_TITLE);
        // When the icon extra is missing, the id becomes -1, which replaces the field's initial 0.
        brandIconId = getIntent().getIntExtra(EXTRA_BRAND_ICON_ID, -1);
        finishWhenLeft = getIntent().getBooleanExtra(EXTRA_FINISH_WHEN_LEFT, false);
        bigSkip = getIntent().getBooleanExtra(EXTRA_BIG_SKIP, false);

        // The token keys both the ad object and its listener; finish removes that same token from
        // the cache.
        nativeAd = AdCache.get(adToken);
        listener = AdCache.getListener(adToken);
        Log.d(TAG, "onCreate listener:" + listener + " mNativeAd:" + nativeAd);
        // populateViews runs first. With no cached ad, the hashCode call in wrapAdView throws, so
        // the listener gets onAdClosed here. The activity ends before any skip view is set up.
        if (!populateViews() || nativeAd == null) {
            if (listener != null) {
                listener.onAdClosed();
            }
            finish();
            return;
        }

        findViewById(R.id.brand).setVisibility(showBranding ? View.VISIBLE : View.GONE);

        View skip;
        // bigSkip picks which of the two skip views in the layout is made visible and wired up;
        // the other keeps its layout visibility.
        if (bigSkip) {
            skip = findViewById(R.id.nativeAdSkipBig);
        } else {
            skip = findViewById(R.id.nativeAdSkip);
        }
        skip.setVisibility(View.VISIBLE);
        skip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Reports the close before finishing, since finish itself does not notify the
                // listener.
                Log.d(TAG, "SKIP clicked");
                if (listener != null) {
                    listener.onAdClosed();
                }
                BrandInterstitialActivity.this.finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering is guarded by the same flag as registration in onResume, so the two stay
        // paired.
        if (finishWhenLeft) {
            Log.d(TAG, "unregister receiver");
            unregisterReceiver(mNavigationKeyEventReceiver);
        }
    }

    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the user asks for system dialogs to close,
     * such as on pressing home; this path finishes without calling the listener.
     */
    private BroadcastReceiver mNavigationKeyEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context content, Intent intent) {
            Log.d(TAG, "mNavigationKeyEventReceiver.onReceive intent:" + intent);
            if (intent != null
                    && Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {

                BrandInterstitialActivity.this.finish();
            }
        }

    };

    /**
     * Title and icon are skipped if their views are absent; the result is whether wrapAdView
     * produced a view to place in ad_container.
     */
    private boolean populateViews() {
        TextView title = (TextView) findViewById(R.id.brand_name);
        if (title != null) {
            title.setText(getBrandTitle());
        }

        ImageView icon = (ImageView) findViewById(R.id.brand_icon);
        if (icon != null) {
            icon.setImageResource(getBrandIconId());
        }

        FrameLayout adContainer = (FrameLayout) findViewById(R.id.ad_container);
        View ad = wrapAdView(this, nativeAd);
        if (ad != null) {
            adContainer.addView(ad);
            return true;
        }
        return false;
    }

    /**
     * Inflates the ad layout and passes each child to the subclass binders in this order, then all
     * of them to bindAdViews. Any exception, including one from a null ad, is logged and gives
     * null; the ad has already loaded, so onCreate reports it closed.
     */
    protected View wrapAdView(Context context, Object ad)  {
        try {
            Log.d(TAG, "wrapAdView ad:" + ad.hashCode());
            final View adView= LayoutInflater.from(context).inflate(
                    R.layout.splash_ad_native_comm_view, null, false);

            // Get the ad view components.
            ImageView adBackground = (ImageView)adView.findViewById(R.id.nativeAdImg);
            bindImage(adBackground, ad);
            TextView adHeadline= (TextView)adView.findViewById(R.id.nativeAdTitle);
            bindTitle(adHeadline, ad);
            ImageView adAppIcon = (ImageView)adView.findViewById(R.id.nativeAdIcon);
            bindIcon(adAppIcon, ad);
            TextView adBtn= (TextView)adView.findViewById(R.id.nativeAdCallToAction);
            bindCallToAction(adBtn,ad);
            TextView adBodyTv= (TextView)adView.findViewById(R.id.nativeAdBody);
            bindBody(adBodyTv,ad);

            bindAdViews(ad, adView, adHeadline, adAppIcon, adBackground, adBtn, adBodyTv);

            return adView;

        } catch (Exception e) {
            Log.e(TAG, "interstitial ads error ", e);
            return null;
        }
    }

    protected abstract void bindBody(TextView body, Object ad);
    protected abstract void bindCallToAction(TextView btn, Object ad);
    protected abstract void bindIcon(ImageView icon, Object ad);
    protected abstract void bindImage(ImageView image, Object ad);
    protected abstract void bindTitle(TextView title, Object ad);
    protected abstract void bindAdViews(Object ad, View adView, TextView adHeadline, ImageView adAppIcon, ImageView adBackground, TextView adBtn, TextView adBodyTv);

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void finish() {
        // Every exit path goes through here, so the ad is released and its cache entry removed
        // whichever way the activity closes.
        releaseNativeAd();
        AdCache.remove(adToken);
        super.finish();
    }

    private void releaseNativeAd() {
        // Nulling the field after destroying makes a second finish call skip destroyNativeAd.
        if (nativeAd != null) {
            destroyNativeAd(nativeAd);
            nativeAd = null;
        }
    }

    /**
     * Called at most once per ad object, from releaseNativeAd.
     */
    protected abstract void destroyNativeAd(Object nativeAd);


    @Override
    protected void onResume() {
        super.onResume();
        boolean refresh = stopped;
        // Registration happens on every resume and is undone on every pause, so the receiver is
        // active only while the activity is in front.
        if (finishWhenLeft) {
            Log.d(TAG, "register receiver");
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(mNavigationKeyEventReceiver, filter);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports the close and finishes; returning true for it keeps the default back
        // handling from running, while other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listener != null) {
                listener.onAdClosed();
            }
            finish();
        }

        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * populateViews reads the title and icon through these getters, so a subclass can supply its
     * own values.
     */
    protected String getBrandTitle() {
        return brandTitle;
    }


    protected int getBrandIconId() {
        return brandIconId;
    }
}
