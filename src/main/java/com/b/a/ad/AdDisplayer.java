/*
 * A display session that AdLoader keeps per ad. AdPreloader may fill prepared in advance, openAd
 * uses it when present, and cancel clears it and blocks later preloads.
 */
package com.b.a.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalrara.pluto.util.CallbackDispatcher;

/**
 * One ad's display session: opens its landing page in the browser. A preload makes the page's
 * intent ready in advance unless the session was cancelled.
 */
final class AdDisplayer {
    /**
     * Once set, cancelled is never reset, so a cancelled session never prepares an intent again,
     * though openAd still works.
     */
    private boolean cancelled;
    private Intent prepared;

    void cancel() {
        cancelled = true;
        prepared = null;
    }

    void openAd(Context context, AdData ad, AdListeners.CompletionCallback callback) {
        // Without a prepared intent, because there was no preload, it was cancelled or nothing
        // resolved, a fresh view intent is built here.
        Intent intent = prepared != null ? prepared : viewIntent(ad);
        try {
            context.startActivity(intent);
            CallbackDispatcher.notifyComplete(callback, ad.getLandingUrl());
        } catch (ActivityNotFoundException e) {
            // The caller learns of a missing browser only through onClosed with the exception
            // message.
            callback.onClosed(e.getMessage());
        }
    }

    private static Intent viewIntent(AdData ad) {
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-activity context such as the
        // application.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getLandingUrl())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    static final class AdPreloader implements Runnable {
        private final AdDisplayer displayer;
        private final AdData ad;
        private final Context context;

        AdPreloader(AdDisplayer displayer, AdData ad, Context context) {
            this.displayer = displayer;
            this.ad = ad;
            this.context = context;
        }

        @Override
        public void run() {
            // Cancellation is checked only when the runnable runs. A cancel that arrives after
            // this point is still honoured, because cancel clears prepared.
            if (displayer.cancelled) {
                return;
            }
            Intent intent = viewIntent(ad);
            // resolveActivity returns null when no installed app handles the URL, and then nothing
            // is prepared.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                displayer.prepared = intent;
            }
        }
    }
}
