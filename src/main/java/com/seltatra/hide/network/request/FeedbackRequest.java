/*
 * Builds a feedback form once and posts it on a background thread, handing the HTTP status back on
 * the main thread. The constructor fixes the address and the encoded body, so send needs no
 * Context.
 */
package com.seltatra.hide.network.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.app.calculator.vault.hider.R;
import com.seltatra.hide.network.RequestCallbacks;
import com.seltatra.hide.util.PrefsHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts the user's feedback to the feedback server. The address is a setting: the preference
 * "feedback_url", else the string resource feedback_url.
 */
public class FeedbackRequest {

    public static final String KEY_FEEDBACK_URL = "feedback_url";

    private final String url;
    private final String body;

    public FeedbackRequest(Context context, String uid, String deviceId, String model, String osVersion,
                           String mail, String network, String content, String channelAndVersion) throws Exception {
        url = PrefsHelper.getString(context, KEY_FEEDBACK_URL, context.getString(R.string.feedback_url));
        // names and values pair by index, so both arrays must keep the same order and length.
        String[] names = {"uid", "device_id", "model", "os_version", "mail", "network", "content", "channel_version"};
        String[] values = {uid, deviceId, model, osVersion, mail, network, content, channelAndVersion};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                sb.append('&');
            }
            // Each value is URL-encoded as UTF-8, and a null value is sent as empty. For example,
            // uid "a b" and a null device id give uid=a+b&device_id=&...
            sb.append(names[i]).append('=').append(URLEncoder.encode(values[i] == null ? "" : values[i], "UTF-8"));
        }
        body = sb.toString();
    }

    public void send(final RequestCallbacks.ResultListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                Object result = null;
                try {
                    // Runs off the main thread because connecting and reading the response block;
                    // both timeouts are 10 seconds.
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    // Any HTTP status, 500 as well as 200, is passed through as code with a null
                    // result; only an exception gives -1, with the exception as the result.
                    code = conn.getResponseCode();
                    conn.disconnect();
                } catch (Exception e) {
                    code = -1;
                    result = e;
                }
                final int finalCode = code;
                final Object finalResult = result;
                // The listener is always run through the main-looper handler, so it can touch the
                // UI.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(finalCode, finalResult);
                    }
                });
            }
        }, "feedback").start();
    }
}
