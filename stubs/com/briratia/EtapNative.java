// Stand-in for the Etap SDK's loaded native ads (com.briratia.EtapNative). Only a test builds one
// (EtapLib.fillNextLoad); a registered view reports its clicks to the load's listener.
package com.briratia;

import android.view.View;

import java.util.List;

public class EtapNative {
    private final List<Ad> ads;
    IAdListener listener;

    public EtapNative(List<Ad> ads) {
        this.ads = ads;
    }

    public List<Ad> getAds() {
        return ads;
    }

    public void registerView(View view, Ad ad) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
    }
}
