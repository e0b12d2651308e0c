// Stand-in for the Koala SDK's native ad (com.b.a.ad.b), the one type its load delivers and its
// view registration takes. Only a test builds one (KoalaADAgent.fillNextLoad).
package com.b.a.ad;

import java.util.Map;

public class b {
    private final String title, body, iconUrl, callToAction;
    private final Map<String, String> images;

    public b(String title, String body, String iconUrl, String callToAction, Map<String, String> images) {
        this.title = title;
        this.body = body;
        this.iconUrl = iconUrl;
        this.callToAction = callToAction;
        this.images = images;
    }

    /** Image URLs by size, e.g. "1200x628". */
    public Map<String, String> g() {
        return images;
    }

    public String u() {
        return title;
    }

    public String j() {
        return iconUrl;
    }

    public String f() {
        return callToAction;
    }

    public String i() {
        return body;
    }
}
