package com.duapps.ad;

import com.duapps.ad.entity.model.AdItem;

/**
 * An ad's inner events: load error, loaded, completed (closed).
 */
public interface AdCallback {
    void onError(AdError error);

    void onLoaded(AdItem ad);

    void onComplete();
}
