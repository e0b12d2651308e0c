/*
 * Builds a full-screen WebView from the HTML passed in the launch intent and links it to the
 * session that InterstitialRegistry holds under the intent's placement id. On destroy, it reports
 * the close to that session's listener.
 */
package com.briratia.impl.interstitial;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows an interstitial's HTML full screen; its session's listener is told when it closes.
 */
public class InterstitialActivity extends Activity {
    private InterstitialSession session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing id or an unregistered session gives null; the HTML still shows, but nothing is
        // linked or reported.
        session = InterstitialRegistry.getInstance().sessions
                .get(getIntent().getStringExtra(InterstitialSession.EXTRA_PLACEMENT_ID));
        WebView webView = new WebView(this);
        String content = getIntent().getStringExtra(InterstitialSession.EXTRA_AD_CONTENT);
        if (content != null) {
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
        setContentView(webView);
        if (session != null) {
            session.webView = webView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (session != null && session.listener != null) {
            session.listener.onAdClosed();
        }
    }
}
