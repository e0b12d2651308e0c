/*
 * Full-screen activity that shows a cached native ad below an optional brand header, with a skip
 * control. The intent carries only a token and display options. The ad object and its
 * AdLoadListener are looked up in AdCache under that token, and wrapAdView builds the ad view.
 * Skip, back and a failed build each call onAdClosed and then finish. finish is overridden so that
 * every path calling it destroys the ad and drops both cache entries. When finishWhenLeft is set,
 * a receiver registered between onResume and onPause also finishes the activity on
 * ACTION_CLOSE_SYSTEM_DIALOGS.
 */
package com.seltatra.ads.admob.activity;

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

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.seltatra.ads.admob.R;
import com.seltatra.ads.admob.cache.AdCache;
import com.seltatra.ads.loader.AdLoadListener;

import java.util.List;

public class AdmobBrandInterstitialActivity extends AppCompatActivity {
    /**
     * Intent keys read in onCreate. Every value is a string, int or boolean; the ad itself is
     * reached only through the token.
     */
    public static final String EXTRA_SHOW_BRAND = "extra_show_brand";
    public static final String EXTRA_AD_TOKEN = "extra_ad_token";
    public static final String EXTRA_BRAND_TITLE = "extra_brand_title";
    public static final String EXTRA_BRAND_ICON_ID = "extra_brand_icon_id";
    public static final String EXTRA_FINISH_WHEN_LEFT = "extra_finish_when_left";
    public static final String EXTRA_BIG_SKIP = "extra_big_skip";

    private static final String TAG = AdmobBrandInterstitialActivity.class.getSimpleName();

    /**
     * Read from AdCache in onCreate and may be null; each call site checks it before calling
     * onAdClosed.
     */
    private AdLoadListener listener;
    private boolean isReady = false;
    /**
     * One of the three native ad classes, or null; destroyNativeAd destroys it and clears the
     * field.
     */
    private Object nativeAd;
    private String adToken = null;
    private String brandTitle = null;
    /**
     * onCreate sets this to -1 when the extra is absent.
     */
    private int brandIconId = 0;
    private boolean stopped = false;
    private boolean finishWhenLeft = false;
    private boolean bigSkip = false;

    /**
     * Holds the most recently created instance; nothing in this class resets it.
     */
    private static Activity currentActivity;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is set, so these calls precede
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        stopped = false;

        super.onCreate(savedInstanceState);
        currentActivity = this;

        Intent intent = getIntent();
        // Defaults to true when the extra is missing.
        boolean showBrand = intent.getBooleanExtra(EXTRA_SHOW_BRAND, true);

        setContentView(R.layout.activity_brand_interstitial_acitivity);

        // adToken must not be null, because AdCache's ConcurrentHashMap lookups throw
        // NullPointerException for a null key.
        adToken = getIntent().getStringExtra(EXTRA_AD_TOKEN);
        Log.d(TAG, "onCreate listener:" + listener);
        Log.d(TAG, "onCreate adToken:" + adToken);

        brandTitle = getIntent().getStringExtra(EXTRA_BRAND_TITLE);
        brandIconId = getIntent().getIntExtra(EXTRA_BRAND_ICON_ID, -1);

        finishWhenLeft = getIntent().getBooleanExtra(EXTRA_FINISH_WHEN_LEFT, false);
        bigSkip = getIntent().getBooleanExtra(EXTRA_BIG_SKIP, false);

        // The ad must be fetched before setupBrandViews runs, because that method reads the
        // nativeAd field.
        nativeAd = AdCache.getObject(adToken);
        listener = AdCache.getListener(adToken);
        Log.d(TAG, "onCreate listener:" + listener + " mNativeAd:" + nativeAd);
        // setupBrandViews runs first and already adds the view on success. With a null ad,
        // wrapAdView returns null, so the first test fails and the null check only repeats it. On
        // failure, the listener hears onAdClosed and finish clears the cache entries.
        if (!setupBrandViews() || nativeAd == null) {
            if (listener != null) {
                listener.onAdClosed();
            }

            finish();
        } else {
            // The brand header is hidden only when the extra is explicitly false.
            findViewById(R.id.brand).setVisibility(showBrand ? View.VISIBLE : View.GONE);

            View skipView = null;
            // Only the chosen skip view is made visible; the other is left as the layout defines
            // it.
            if (bigSkip) {
                skipView =  findViewById(R.id.nativeAdSkipBig);
            } else {
                skipView =  findViewById(R.id.nativeAdSkip);
            }
            skipView.setVisibility(View.VISIBLE);
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "SKIP clicked");
                    // Skip notifies the listener before finishing, the same order as the back key
                    // path.
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                    AdmobBrandInterstitialActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume. finishWhenLeft is only set in onCreate and
        // onResume always precedes onPause, so each unregister follows a register.
        if (finishWhenLeft) {
            Log.d(TAG, "unregister receiver");
            unregisterReceiver(mNavigationKeyEventReceiver);
        }
    }

    /**
     * Fills the optional brand name and icon, then adds the built ad view to ad_container. It
     * returns false when wrapAdView gives null, so onCreate can close the activity. The values
     * come from protected getters, which a subclass can override.
     */
    private boolean setupBrandViews() {
        TextView adTitle = findViewById(R.id.brand_name);
        if (adTitle != null) {
            adTitle.setText(getBrandTitle());
        }
        ImageView adIcon = findViewById(R.id.brand_icon);
        if (adIcon != null) {
            adIcon.setImageResource((getBrandIconId()));
        }


        // Used without a null check, so the layout must define ad_container.
        FrameLayout adChoiceView = findViewById(R.id.ad_container);

        View adView = wrapAdView(this, nativeAd);
        if (adView != null) {
            adChoiceView.addView(adView);
            return true;
        }
        return false;
    }

    /**
     * Builds a view for one of the three native ad classes, each from its own layout. A null ad
     * throws in the first log call and ends up in the catch. Exceptions are logged and return null,
     * which makes onCreate report the ad closed and close the activity.
     */
    private View wrapAdView(Context context, Object ad) {
        try {
            Log.d(TAG, "wrapAdView ad:" + ad.hashCode());
            if (ad instanceof NativeAppInstallAd) {
                NativeAppInstallAd appInstallAd = (NativeAppInstallAd) ad;
                NativeAppInstallAdView adView = (NativeAppInstallAdView)
                        LayoutInflater.from(context).inflate(R.layout.splash_ad_admob_app_install_ad_view, null, false);

                TextView nativeAdTitle = adView.findViewById(R.id.nativeAdTitle);
                nativeAdTitle.setText(((NativeAppInstallAd) ad).getHeadline());

                ImageView adIcon = adView.findViewById(R.id.nativeAdIcon);
                NativeAd.Image icon = ((NativeAppInstallAd) ad).getIcon();
                if (icon != null && adIcon != null) {
                    adIcon.setImageDrawable(icon.getDrawable());
                }

                TextView nativeAdCallToAction = adView.findViewById(R.id.nativeAdCallToAction);
                nativeAdCallToAction.setText(((NativeAppInstallAd) ad).getCallToAction());

                TextView nativeAdBody = adView.findViewById(R.id.nativeAdBody);
                nativeAdBody.setText(((NativeAppInstallAd) ad).getBody());

                ImageView imageView = adView.findViewById(R.id.nativeAdImg);
                adView.setHeadlineView(nativeAdTitle);
                adView.setIconView(adIcon);
                adView.setImageView(imageView);
                adView.setCallToActionView(nativeAdCallToAction);
                adView.setBodyView(nativeAdBody);
                MediaView mediaView = adView.findViewById(R.id.nativeAdMedia);

                Log.d(TAG, "wrapAdView NativeAppInstallAd images:" + appInstallAd.getImages().size()
                        + " video:" + appInstallAd.getVideoController().hasVideoContent()
                        + " mediaView:" + mediaView);
                // MediaView only when the layout has one and the ad has video; otherwise the first
                // image is shown if there is one.
                if ((mediaView != null) && ((NativeAppInstallAd) ad).getVideoController().hasVideoContent()) {
                    mediaView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    adView.setMediaView(mediaView);
                } else {
                    if (mediaView != null) {
                        mediaView.setVisibility(View.GONE);
                    }
                    imageView.setVisibility(View.VISIBLE);
                    List<NativeAd.Image> images = ((NativeAppInstallAd) ad).getImages();
                    if (images != null && images.size() > 0) {
                        imageView.setImageDrawable(images.get(0).getDrawable());
                    }
                }
                adView.setNativeAd((NativeAppInstallAd) ad);
                adView.setMediaView(mediaView);
                return adView;
            } else if (ad instanceof NativeContentAd) {
                NativeContentAd contentAd = (NativeContentAd) ad;
                Log.d(TAG, "wrapAdView NativeContentAd images:" + contentAd.getImages().size()
                        + " video:" + contentAd.getVideoController().hasVideoContent());
                NativeContentAdView adView = (NativeContentAdView)
                        LayoutInflater.from(context).inflate(R.layout.splash_ad_admob_app_content_ad_view, null, false);

                TextView nativeAdTitle = adView.findViewById(R.id.nativeAdTitle);
                nativeAdTitle.setText(((NativeContentAd) ad).getHeadline());

                ImageView adIcon = adView.findViewById(R.id.nativeAdIcon);
                // Content ads offer a logo instead of an icon, so the logo fills the nativeAdIcon
                // view and is registered through setLogoView.
                NativeAd.Image icon = ((NativeContentAd) ad).getLogo();
                if (icon != null && adIcon != null) {
                    adIcon.setImageDrawable(icon.getDrawable());
                }

                TextView nativeAdCallToAction = adView.findViewById(R.id.nativeAdCallToAction);
                nativeAdCallToAction.setText(((NativeContentAd) ad).getCallToAction());

                TextView nativeAdBody = adView.findViewById(R.id.nativeAdBody);
                nativeAdBody.setText(((NativeContentAd) ad).getBody());

                ImageView imageView = adView.findViewById(R.id.nativeAdImg);
                adView.setHeadlineView(nativeAdTitle);
                adView.setLogoView(adIcon);
                adView.setImageView(imageView);
                adView.setCallToActionView(nativeAdCallToAction);
                adView.setBodyView(nativeAdBody);
                adView.setImageView(imageView);

                MediaView mediaView = adView.findViewById(R.id.nativeAdMedia);
                // Same video-or-image choice as the app-install branch, using the content ad's own
                // video controller.
                if ((mediaView != null) && ((NativeContentAd) ad).getVideoController().hasVideoContent()) {
                    mediaView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    adView.setMediaView(mediaView);
                } else {
                    if (mediaView != null) {
                        mediaView.setVisibility(View.GONE);
                    }
                    imageView.setVisibility(View.VISIBLE);
                    List<NativeAd.Image> images = ((NativeContentAd) ad).getImages();
                    if (images != null && images.size() > 0) {
                        imageView.setImageDrawable(images.get(0).getDrawable());
                    }
                }
                adView.setNativeAd((NativeContentAd) ad);
                return adView;
            } else if (ad instanceof UnifiedNativeAd) {
                // Same flow as populateUnifiedAdView in AdmobNativeCardAdapter, but with this
                // splash layout's ids.
                UnifiedNativeAd nativeAd = (UnifiedNativeAd) ad;
                UnifiedNativeAdView adView = (UnifiedNativeAdView)
                        LayoutInflater.from(context).inflate(R.layout.splash_ad_admob_unified_ad_view, null, false);

                ImageView imageView = adView.findViewById(R.id.nativeAdImg);
                MediaView mediaView = adView.findViewById(R.id.nativeAdMedia);
                Log.d(TAG, "wrapAdView UnifiedNativeAd images:" + nativeAd.getImages().size()
                        + " video:" + nativeAd.getVideoController().hasVideoContent()
                        + " mediaView:" + mediaView);
                if ((mediaView != null) && nativeAd.getVideoController().hasVideoContent()) {
                    mediaView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    adView.setMediaView(mediaView);
                } else {
                    if (mediaView != null) {
                        mediaView.setVisibility(View.GONE);
                    }
                    imageView.setVisibility(View.VISIBLE);
                    List<NativeAd.Image> images = nativeAd.getImages();
                    if (images != null && images.size() > 0) {
                        imageView.setImageDrawable(images.get(0).getDrawable());
                    }
                }


                TextView nativeAdTitle = adView.findViewById(R.id.nativeAdTitle);
                nativeAdTitle.setText(nativeAd.getHeadline());

                ImageView adIcon = adView.findViewById(R.id.nativeAdIcon);
                NativeAd.Image icon = nativeAd.getIcon();
                if (icon != null && adIcon != null) {
                    adIcon.setImageDrawable(icon.getDrawable());
                }

                TextView nativeAdCallToAction = adView.findViewById(R.id.nativeAdCallToAction);
                nativeAdCallToAction.setText(nativeAd.getCallToAction());

                TextView nativeAdBody = adView.findViewById(R.id.nativeAdBody);
                nativeAdBody.setText(nativeAd.getBody());

                adView.setHeadlineView(nativeAdTitle);
                adView.setIconView(adIcon);
                adView.setImageView(imageView);
                adView.setCallToActionView(nativeAdCallToAction);
                adView.setBodyView(nativeAdBody);
                adView.setNativeAd(nativeAd);
                adView.setMediaView(mediaView);
                return adView;
            } else {
                // Any other class yields null, which onCreate treats as a failed build.
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "interstitial ads error ", e);
        }
        return null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * The ad is destroyed and removed by token before super.finish, so skip, back, a failed build
     * and the receiver all release the ad and both cache entries. Notifying the listener is left
     * to each caller.
     */
    @Override
    public void finish() {
        destroyNativeAd();
        AdCache.remove(adToken);
        super.finish();
    }

    /**
     * Sends destroy to the ad's concrete class. Clearing the field makes any later call do
     * nothing.
     */
    private void destroyNativeAd() {
        if (nativeAd != null) {
            if (nativeAd instanceof NativeAppInstallAd) {
                ((NativeAppInstallAd) nativeAd).destroy();
            } else if (nativeAd instanceof NativeContentAd) {
                ((NativeContentAd) nativeAd).destroy();
            } else if (nativeAd instanceof UnifiedNativeAd) {
                ((UnifiedNativeAd) nativeAd).destroy();
            }
            nativeAd = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (finishWhenLeft) {
            Log.d(TAG, "register receiver");
            // The system sends ACTION_CLOSE_SYSTEM_DIALOGS when its dialogs are closed, for
            // example when the user presses home, so leaving the screen finishes the activity.
            IntentFilter closeDialog = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(mNavigationKeyEventReceiver, closeDialog);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back notifies the listener and finishes. Returning true consumes the event, so the
        // default back handling does not also run; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listener != null) {
                listener.onAdClosed();
            }
            finish();
        }

        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    private BroadcastReceiver mNavigationKeyEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mNavigationKeyEventReceiver.onReceive intent:" + intent);
            // This path finishes without notifying the listener.
            if (intent != null && Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                finish();
            }
        }
    };

    protected String getBrandTitle() {
        return brandTitle;
    }

    protected int getBrandIconId() {
        return brandIconId;
    }
}
