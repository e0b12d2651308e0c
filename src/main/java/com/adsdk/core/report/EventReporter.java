/*
 * Builds a report URL on the configured server and hands it to a background thread that fetches it
 * and ignores the result.
 */
package com.adsdk.core.report;

import android.content.Context;
import android.net.Uri;

import com.adsdk.core.util.HttpClient;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends ad events (e.g. "show") to the ad server's report address, one after another off the
 * calling thread; the answer is not read.
 */
public final class EventReporter {
    /**
     * A single worker thread sends reports one at a time, in the order report was called.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void report(Context context, String zone, String id, String vendor, String event,
                              Map<String, String> extras) {
        // path() replaces any path the server setting carries with "/api/report".
        Uri.Builder builder = Uri.parse(HttpClient.server()).buildUpon().path("/api/report")
                .appendQueryParameter("zone", zone)
                .appendQueryParameter("id", id)
                .appendQueryParameter("vendor", vendor)
                .appendQueryParameter("event", event)
                .appendQueryParameter("pkg", context.getPackageName());
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                // Extras follow the fixed parameters. A key that repeats one of them adds a second
                // value rather than replacing it.
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        final String url = builder.build().toString();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The empty sign header goes out with every report, and the returned body is
                // discarded.
                HttpClient.fetch(url, "");
            }
        });
    }
}
