/*
 * loadAd loads nothing itself: it passes all six arguments unchanged to EventReporter.report.
 */
package com.zalrara.pluto.util;

import android.content.Context;

import com.adsdk.core.report.EventReporter;

import java.util.Map;

public final class AdLauncher {
    public static void loadAd(Context context, String zone, String remoteId, String vendorCode, String event, Map<String, String> extras) {
        EventReporter.report(context, zone, remoteId, vendorCode, event, extras);
    }
}
