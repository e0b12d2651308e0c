/*
 * Declares the controls for one ad slot's loader: attach a listener, then start, pause, stop and
 * release loading.
 */
package com.duapps.ad.cache;

import com.duapps.ad.loader.AdListener;

/**
 * AdLoader
 * 广告子加载器
 *
 */
public interface AdLoader {


    void setListener(AdListener adListener);

    /** 开始加载广告 */
    void start();

    /** 停止正在加载的广告 */
    void pause();

    /** 停止广告加载 */
    void stop();

    /** 释放广告资源 */
    void release();

}
