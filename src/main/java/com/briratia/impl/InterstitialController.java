package com.briratia.impl;

import android.content.Context;

import com.briratia.impl.interstitial.InterstitialSession;

/**
 * Drives one HTML interstitial; owner is the session it belongs to.
 */
public class InterstitialController {
    public final Context context;
    public InterstitialSession owner;

    public InterstitialController(Context context) {
        this.context = context;
    }
}
