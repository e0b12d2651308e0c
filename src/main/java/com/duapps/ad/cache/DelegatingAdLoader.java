/*
 * Wraps an AdLoaderImpl built from the given context, slot id and type, and forwards each of the
 * five AdLoader calls to it unchanged. CacheManager can therefore hand out this wrapper while the
 * concrete loader stays behind it.
 */
package com.duapps.ad.cache;

import android.content.Context;

import com.duapps.ad.loader.AdListener;

public class DelegatingAdLoader implements AdLoader {


    private AdLoader delegate;

    public DelegatingAdLoader(Context context, int slotId, int type) {
        // 可以这里进行代理，调用不同的实现类
        delegate = new AdLoaderImpl(context, slotId, type);
    }

    @Override
    public void start() {
        delegate.start();
    }

    @Override
    public void pause() {
        delegate.pause();
    }

    @Override
    public void setListener(AdListener adListener) {
        delegate.setListener(adListener);
    }

    @Override
    public void stop() {
        delegate.stop();
    }

    @Override
    public void release() {
        delegate.release();
    }
}
