/*
 * Describes one loaded ad through its type code and its display fields: title, texts, icon and
 * image URLs, rating, link and package. It also exposes the raw network objects and the actions a
 * caller runs on the ad: set a callback, bind views for clicks, show it, check whether it is valid
 * and release it. The type constants run from 1 to 9, with TYPE_UNKNOWN at -1.
 */
package com.duapps.ad.entity.model;

import android.view.View;

import com.duapps.ad.AdCallback;
import com.duapps.ad.AdData;
import com.duapps.ad.entity.data.AdEntity;

import java.util.List;

/**
 * 广告Item
 *
 */
public interface AdItem {

    // 广告类型

    /** banner */
    int TYPE_BANNER = 1;
    int TYPE_INTERSTITIAL = 2;
    int TYPE_NATIVE = 3;
    int TYPE_VIDEO = 4;
    int TYPE_REWARD = 5;
    int TYPE_SPLASH = 6;
    int TYPE_FEED = 7;
    int TYPE_CARD = 8;
    int TYPE_OTHER = 9;
    int TYPE_UNKNOWN = -1;

    /** 获取广告类型 */
    int getType();

    String getTitle();

    String getDescription();

    String getIconUrl();

    String getImageUrl();

    String getCallToAction();

    String getAdChoicesUrl();

    String getSocialContext();

    float getStarRating();

    int getPriority();

    Object getRawAd();

    AdEntity getEntity();

    String getPackageName();

    String getLink();

    String getPlacementId();

    Object getNativeAd();

    String getSubtitle();

    /** 广告内部逻辑回调 */
    void setCallback(AdCallback callback);

    /** 广告绑定视图 */
    void bindView(View view);

    /** 广告绑定视图, 可以点击的元素 */
    void bindViews(View parent, List<View> children);

    /** 释放资源 */
    void release();

    /** 显示广告 */
    void show();

    /** 是否有效 */
    boolean isValid();

    void setData(AdData adData);

    void setTag(String tag);

}
