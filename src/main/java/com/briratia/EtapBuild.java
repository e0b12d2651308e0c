/*
 * Carries the settings for one ad request, put together through the nested Builder. The Builder
 * constructor takes the context, placement id, type and listener, and chained setters add the
 * optional values. build() then copies everything into a new EtapBuild. Its fields stay public and
 * mutable afterwards.
 */
package com.briratia;

import android.content.Context;

import com.briratia.util.CreativeJoiner;

public class EtapBuild {
    public String mCreatives;
    public String mChannel;
    public IAdListener mAdListener;
    public EtapAdConfig mAdConfig;
    public Context mContext;
    public String mPlacementId;
    public IUrlAnalysisListener mClickUrl;
    public int mAdsNum;
    public int mType;
    public String loadFrom;
    private EtapBuild(Builder builder) {
        // Keeping the application context means this object does not hold on to an Activity; a
        // null context throws NullPointerException here.
        mContext = builder.context.getApplicationContext();
        mType = builder.type;
        mPlacementId = builder.placementId;
        mAdsNum = builder.adsNum;
        mChannel = builder.channel;
        mCreatives = builder.creatives;
        mAdListener = builder.adListener;
        // There is no Builder setter for the config, so it always starts null.
        mAdConfig = null;
        mClickUrl = builder.clickUrlListener;
        loadFrom = builder.loadFrom;
    }

    public Context getContext() {
        return mContext;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public static class Builder {
        private String creatives;
        private String channel;
        private IAdListener adListener;
        private Context context;
        private String placementId;
        /**
         * Stays 0 unless setAdsNum is called.
         */
        private int adsNum;
        private int type;
        private IUrlAnalysisListener clickUrlListener;
        private String loadFrom;

        public Builder(Context context, String placementId, int type, IAdListener adListener) {
            this.context = context;
            this.type = type;
            this.placementId = placementId;
            this.adListener = adListener;

        }

        public Builder setAdsNum(int adsNum) {
            this.adsNum = adsNum;
            return this;
        }

        public Builder setCreatives(String... creative) {
            // All the given creatives are merged into one string. Calling this again replaces the
            // earlier value rather than adding to it.
            this.creatives = CreativeJoiner.join(creative);
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        @Deprecated
        public Builder setClickUrlListener(IUrlAnalysisListener clickUrlListener) {
            this.clickUrlListener = clickUrlListener;
            return this;
        }

        public Builder setLoadFrom(String loadFrom){
            this.loadFrom = loadFrom;
            return this;
        }

        public EtapBuild build() {
            // Each call makes a new EtapBuild from the builder's current values, so one builder
            // can produce several requests.
            return new EtapBuild(this);
        }

    }


}
