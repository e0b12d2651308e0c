package com.seltatra.analytics.api;

/**
 * Interface class with function to be called for tracking events.
 */
public interface AnalyticsEvent {

    /**
     * @param key   - String key for tracking.
     * @param value - String value for tracking.
     */
    AnalyticsEvent putString(String key, String value);

    /**
     * @param key   - String key for tracking.
     * @param value - {@code boolean} value for tracking.
     */
    AnalyticsEvent putBoolean(String key, boolean value);

    /**
     * Method to finally initiate tracking.
     */
    void log();
}
