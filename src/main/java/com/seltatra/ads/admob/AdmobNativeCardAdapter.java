/*
 * Turns AdMob native ad objects into RecyclerView rows for the base AdAdapter. getAdViewType looks
 * at the object each AdmobNativeAd wraps and maps its class to one of three view types.
 * onCreateViewHolder inflates the layout for that type, and bindAdViewHolder repeats the same
 * class check to pick the populate method that fills the inflated view. A given ad must give the
 * same class in both calls, or the cast of itemView during binding fails. Every ShowableAd passed
 * in must be an AdmobNativeAd, since both entry points cast to it.
 */
package com.seltatra.ads.admob;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.seltatra.ads.loader.AdAdapter;
import com.seltatra.ads.loader.ShowableAd;

import java.util.List;

public class AdmobNativeCardAdapter extends AdAdapter {
    private static final String TAG = "c";

    /**
     * Each type is chained off the previous one, giving 1000 for app-install, 1001 for content and
     * 1002 for unified ads, all distinct from VIEW_TYPE_UNKNOWN (-1).
     */
    private static final int VIEW_TYPE_APP_INSTALL = 1000;
    private static final int VIEW_TYPE_CONTENT = VIEW_TYPE_APP_INSTALL + 1;
    private static final int VIEW_TYPE_UNIFIED = VIEW_TYPE_CONTENT + 1;

    /**
     * Returned for any other class, but onCreateViewHolder has no branch for it and throws
     * IllegalStateException. An unknown ad therefore fails when its row is created rather than
     * when it is bound.
     */
    private static final int VIEW_TYPE_UNKNOWN = -1;

    /**
     * Used only to obtain the LayoutInflater for new rows.
     */
    private Context context;

    public AdmobNativeCardAdapter(Context ctx) {
        this.context = ctx;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflation uses a null parent, so layout_ attributes on each layout's root are not
        // applied. Each cast requires that layout's root element to be the matching ad view class.
        if (viewType == VIEW_TYPE_APP_INSTALL) {
            NativeAppInstallAdView adView = (NativeAppInstallAdView)
                    LayoutInflater.from(context).inflate(R.layout.admob_ad_app_install, null);
            return new AdViewHolder(adView);
        } else if (viewType == VIEW_TYPE_CONTENT) {
            NativeContentAdView adView = (NativeContentAdView)
                    LayoutInflater.from(context).inflate(R.layout.admob_ad_content, null);
            return new AdViewHolder(adView);

        } else if (viewType == VIEW_TYPE_UNIFIED) {
            UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(
                    R.layout.ad_unified_card, null);
            return new AdViewHolder(adView);
        } else {
            throw new IllegalStateException("AdmobNativeCardAdapter UNKNOWN viewType:" + viewType);
        }
    }

    @Override
    public void bindAdViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, ShowableAd ad) {
        // The instanceof order matches getAdViewType, so each holder gets the view class it was
        // inflated with. An object of any other class leaves the holder untouched.
        AdmobNativeAd admobNativeAd = (AdmobNativeAd) ad;
        Object mNativeAd = admobNativeAd.getNativeAd();
        if (mNativeAd instanceof NativeAppInstallAd) {
            populateAppInstallAdView((NativeAppInstallAd) mNativeAd, (NativeAppInstallAdView) viewHolder.itemView);
        } else if (mNativeAd instanceof NativeContentAd) {
            populateContentAdView((NativeContentAd) mNativeAd, (NativeContentAdView) viewHolder.itemView);
        } else if (mNativeAd instanceof UnifiedNativeAd) {
            populateUnifiedAdView((UnifiedNativeAdView) viewHolder.itemView, (UnifiedNativeAd) mNativeAd);
        }
    }

    /**
     * Picks video or still image, fills the headline, icon, call to action and body, then
     * registers the asset views before setNativeAd. Any exception, for example a looked-up id
     * missing from the layout so setText hits null, is logged and the method returns null.
     */
    private View populateUnifiedAdView(UnifiedNativeAdView unifiedNativeAdView, UnifiedNativeAd unifiedNativeAd) {
        try {
            ImageView imageView = unifiedNativeAdView.findViewById(R.id.contentad_image);
            MediaView mediaView = unifiedNativeAdView.findViewById(R.id.contentad_media_view);
            Log.d(TAG, "wrapAdView UnifiedNativeAd images:" + unifiedNativeAd.getImages().size()
                    + " video:" + unifiedNativeAd.getVideoController().hasVideoContent()
                    + " mediaView:" + mediaView);
            // The MediaView is shown only when the layout has one and the ad carries video.
            // Otherwise the image view shows the first image, so the two are never visible
            // together.
            if ((mediaView != null) && unifiedNativeAd.getVideoController().hasVideoContent()) {
                mediaView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                unifiedNativeAdView.setMediaView(mediaView);
            } else {
                if (mediaView != null) {
                    mediaView.setVisibility(View.GONE);
                }
                imageView.setVisibility(View.VISIBLE);
                List<NativeAd.Image> images = unifiedNativeAd.getImages();
                // A null or empty image list clears the drawable a recycled view may still hold.
                if (images != null && images.size() > 0) {
                    imageView.setImageDrawable(images.get(0).getDrawable());
                } else {
                    imageView.setImageDrawable(null);
                }
            }


            TextView nativeAdTitle = unifiedNativeAdView.findViewById(R.id.contentad_headline);
            nativeAdTitle.setText(unifiedNativeAd.getHeadline());

            // The icon is set only when the ad has one and the layout has the view; otherwise the
            // view is left as it is.
            ImageView adIcon = unifiedNativeAdView.findViewById(R.id.contentad_logo);
            NativeAd.Image icon = unifiedNativeAd.getIcon();
            if (icon != null && adIcon != null) {
                adIcon.setImageDrawable(icon.getDrawable());
            }

            TextView nativeAdCallToAction = unifiedNativeAdView.findViewById(
                    R.id.contentad_call_to_action);
            nativeAdCallToAction.setText(unifiedNativeAd.getCallToAction());

            TextView nativeAdBody = unifiedNativeAdView.findViewById(R.id.contentad_body);
            nativeAdBody.setText(unifiedNativeAd.getBody());

            // The asset views are handed to the ad view before setNativeAd is called, so that call
            // sees the complete set of views.
            unifiedNativeAdView.setHeadlineView(nativeAdTitle);
            unifiedNativeAdView.setIconView(adIcon);
            unifiedNativeAdView.setImageView(imageView);
            unifiedNativeAdView.setCallToActionView(nativeAdCallToAction);
            unifiedNativeAdView.setBodyView(nativeAdBody);
            unifiedNativeAdView.setNativeAd(unifiedNativeAd);
            unifiedNativeAdView.setMediaView(mediaView);
            return unifiedNativeAdView;
        } catch (Exception e) {
            Log.e(TAG, "interstitial ads error ", e);
        }
        return null;
    }

    /**
     * Registers the app-install layout's asset views by id and fills them. It then handles video
     * or image, followed by the optional price, store and star rating, and attaches the ad last.
     */
    private static void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
            NativeAppInstallAdView adView) {

        VideoController vc = nativeAppInstallAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Views are registered first and then read back through the getters. Each later cast
        // relies on the layout giving these ids the matching widget types: TextView, Button,
        // ImageView and RatingBar.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

        MediaView mediaView = adView.findViewById(R.id.appinstall_media);
        ImageView imageView = adView.findViewById(R.id.appinstall_image);

        // With video, the MediaView is registered and the image hidden. Without video, the image
        // view is registered, the MediaView hidden, and the first image shown if the list is not
        // empty.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            imageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(imageView);
            mediaView.setVisibility(View.GONE);
            List<NativeAd.Image> images = nativeAppInstallAd.getImages();
            if (images.size() > 0) {
                imageView.setImageDrawable(images.get(0).getDrawable());
            }
        }

        // These assets aren't guaranteed to be in every NativeAppInstallAd, so it's important to
        // check before trying to display them.
        if (nativeAppInstallAd.getPrice() == null) {
            // INVISIBLE rather than GONE keeps the space each optional asset occupies, so the
            // row's arrangement is the same whether or not the ad has it.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            // A missing rating hides the bar, while a present one is converted from Double to
            // float for RatingBar.
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Same pattern for content ads, whose optional asset is a logo rather than an icon. There is
     * no video handling, so the image view always shows the first image or is cleared.
     */
    private static void populateContentAdView(NativeContentAd nativeContentAd,
            NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        List<NativeAd.Image> images = nativeContentAd.getImages();
        // An empty list clears the drawable a recycled view may still hold.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        } else {
            ((ImageView) adView.getImageView()).setImageDrawable(null);
        }

        // These assets aren't guaranteed to be in every NativeContentAd, so it's important to
        // check before trying to display them.
        NativeAd.Image logoImage = nativeContentAd.getLogo();

        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Three-way class check on the wrapped object. For example, a UnifiedNativeAd maps to 1002,
     * while any other class, or null, maps to -1 because instanceof is false for null.
     */
    @Override
    protected int getAdViewType(ShowableAd ad) {
        AdmobNativeAd admobNativeAd = (AdmobNativeAd) ad;
        Object mNativeAd = admobNativeAd.getNativeAd();
        if (mNativeAd instanceof NativeAppInstallAd) {
            return VIEW_TYPE_APP_INSTALL;
        } else if (mNativeAd instanceof NativeContentAd) {
            return VIEW_TYPE_CONTENT;
        } else if (mNativeAd instanceof UnifiedNativeAd) {
            return VIEW_TYPE_UNIFIED;
        } else {
            return VIEW_TYPE_UNKNOWN;
        }
    }

    /**
     * Plain holder; all per-type work is done on itemView by the populate methods.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {

        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }
}
