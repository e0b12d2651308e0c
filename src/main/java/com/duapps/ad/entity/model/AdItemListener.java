package com.duapps.ad.entity.model;

import com.duapps.ad.AdError;

/**
 * 广告监听事件
 *
 */
public interface AdItemListener {

    /**
     * @param ad    广告
     */
    void onAdLoaded(AdItem ad);

    /**
     * 广告Item关闭监听事件
     */
    void onAdClosed(BaseAd ad);

    /**
     * 加载广告异常时触发
     *
     */
    void onAdError(BaseAd ad, AdError error);

}
