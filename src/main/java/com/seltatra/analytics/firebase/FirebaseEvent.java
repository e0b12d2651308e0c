/*
 * Collects event parameters in a Bundle through chained put calls, then sends the event name and
 * that Bundle to FirebaseAnalytics on log. A null analytics instance, or any exception from
 * logEvent, is only written to the error log, so the event is dropped.
 */
package com.seltatra.analytics.firebase;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.seltatra.analytics.api.AnalyticsEvent;

/**
 * AnalyticsEvent logged through FirebaseAnalytics.
 */
public class FirebaseEvent implements AnalyticsEvent
{

    private static final String TAG = "c";
    private Bundle params;
    private FirebaseAnalytics analytics;
    private String eventName;

    public FirebaseEvent(FirebaseAnalytics analytics, String event)
    {
        params = new Bundle();
        this.eventName = event;
        this.analytics = analytics;
    }

    @Override
    public void log() {
        if (analytics != null)
        {
            try
            {
                analytics.logEvent(eventName, params);
            }
            catch (Exception e)
            {
                Log.e(TAG, "log failed", e);
            }
        }
        else
        {
            Log.e(TAG, "log failed FirebaseAnalytics is null");
        }
    }

    @Override
    public AnalyticsEvent putString(String key, String value) {

        params.putString(key, value);
        // Returning this lets several puts be chained before log.
        return this;
    }

    @Override
    public AnalyticsEvent putBoolean(String key, boolean value) {

        params.putBoolean(key, value);
        return this;
    }
}
