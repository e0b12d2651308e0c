/*
 * Inflates the card layout for every ad item and fills it through abstract binder hooks that
 * subclasses supply. bindAdViewHolder passes the ShowableAd to bindViews. bindViews looks up the
 * image, title, icon, call-to-action and body views, calls their binders in that order, then calls
 * onBound with all of them. An exception from any lookup or binder is logged and swallowed, so
 * binders that come after it in that order never run for that item.
 */
package com.seltatra.ads.card;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltatra.ads.loader.AdAdapter;
import com.seltatra.ads.loader.R;
import com.seltatra.ads.loader.ShowableAd;

/**
 * The generic class responsible for binding the NativeAd to its view.
 */
public abstract class CardAdAdapter extends AdAdapter {
    /**
     * Log tag for the binding-error message.
     */
    private static final String TAG = "a";

    /**
     * Used only to get the LayoutInflater in onCreateViewHolder.
     */
    private Context context;

    public CardAdAdapter(Context context) {
        this.context = context;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type gets the same layout; viewType is not consulted.
        View nativeAdView = LayoutInflater.from(context).inflate(R.layout.ad_unified_card, null);
        return new CardViewHolder(nativeAdView);
    }

    /**
     * The ShowableAd itself is handed to each binder as the untyped ad data.
     */
    @Override
    public void bindAdViewHolder(@NonNull RecyclerView.ViewHolder holder, ShowableAd nativeAd) {
        View view = holder.itemView;
        bindViews(view, nativeAd);
    }

    private View bindViews(View view, Object nativeAdData) {
        try {
            ImageView ad_cover = view.findViewById(R.id.nativeAdImg);
            bindImage(ad_cover, nativeAdData);

            TextView ad_title = view.findViewById(R.id.nativeAdTitle);
            bindTitle(ad_title, nativeAdData);

            ImageView ad_icon = view.findViewById(R.id.nativeAdIcon);
            bindIcon(ad_icon, nativeAdData);

            TextView ad_cta_btn = view.findViewById(R.id.nativeAdCallToAction);
            bindCallToAction(ad_cta_btn, nativeAdData);

            //set content view TextView
            TextView ad_content_view = view.findViewById(R.id.nativeAdBody);
            bindBody(ad_content_view, nativeAdData);

            // onBound runs last, so it sees each view after its binder has filled it.
            onBound(nativeAdData, view, ad_title, ad_icon, ad_cover, ad_cta_btn, ad_content_view);
            return view;

        } catch (Exception ex) {
            Log.e(TAG, "interstitial ads error ", ex);
        }
        // Reached only after an exception. bindAdViewHolder ignores the return value either way.
        return null;
    }

    /**
     * These hooks are package-private, so implementations must sit in com.seltatra.ads.card. A view
     * missing from the layout reaches its binder as null.
     */
    abstract void bindImage(ImageView coverView, Object nativeAdData);

    abstract void bindTitle(TextView titleView, Object nativeAdData);

    abstract void bindExtra(Object nativeAdData);

    abstract void onBound(Object nativeAdData, View view, TextView titleView, ImageView iconView,
                          ImageView coverView, TextView ctaView, TextView bodyView);

    abstract void bindIcon(ImageView iconView, Object nativeAdData);

    abstract void bindCallToAction(TextView ctaView, Object nativeAdData);

    abstract void bindBody(TextView bodyView, Object nativeAdData);

    /**
     * Holds no view references; bindViews looks the child views up by id on each bind.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        public CardViewHolder(View itemView) {
            super(itemView);
        }
    }
}
