/*
 * Hands the context to KoalaADAgent.init whenever init is called, and ignores the extras map.
 */
package com.seltatra.ads.kika;

import android.content.Context;

import com.zalrara.pluto.controller.KoalaADAgent;
import com.seltatra.ads.loader.Initializer;

import java.util.HashMap;

public class AdInitializer implements Initializer {

    @Override
    public void init(Context context, HashMap<String, String> extras) {
        KoalaADAgent.init(context);
    }

}
