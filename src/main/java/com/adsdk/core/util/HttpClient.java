package com.adsdk.core.util;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET requests to the ad server. The server is the one the setting names, the system property
 * "adsdk.server" (scheme://host:port, by default this machine's port 8089): a request keeps its
 * path and query and goes there, whatever host its address names.
 */
public final class HttpClient {
    public static final String SERVER_PROPERTY = "adsdk.server";
    private static final int TIMEOUT_MS = 10000;

    public static String server() {
        return System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:8089");
    }

    /** Returns the body of a 200 answer; "" for any other answer or a failed request. */
    public static String fetch(String url, String sign) {
        Uri server = Uri.parse(server());
        String target = Uri.parse(url).buildUpon().scheme(server.getScheme())
                .encodedAuthority(server.getEncodedAuthority()).build().toString();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("sign", sign);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] block = new byte[4096];
            int len;
            while ((len = in.read(block)) > 0) {
                body.write(block, 0, len);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
