/*
 * Parses the server's whole answer in one pass. Any structural error makes parse return null
 * rather than a partly filled object.
 */
package com.adsdk.core.ad.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad server's answer: {"code": 200, "strategy": ..., "retries": n, "ads": [ {...}, ... ]}.
 * "ads" is null when the answer has none.
 */
public class AdResponse {
    private int code;
    private String strategy;
    private int retries;
    private List<AdItem> ads;

    /** Returns null when the text is not such an answer. */
    public static AdResponse parse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            AdResponse response = new AdResponse();
            // getInt throws when "code" is missing or not numeric, so such a body yields null.
            response.code = json.getInt("code");
            response.strategy = json.isNull("strategy") ? null : json.optString("strategy");
            response.retries = json.optInt("retries");
            // An absent or non-array "ads" leaves ads null. An empty array gives an empty list.
            JSONArray array = json.optJSONArray("ads");
            if (array != null) {
                response.ads = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // A non-object element makes getJSONObject throw, which discards the entire
                    // answer.
                    response.ads.add(AdItem.parse(array.getJSONObject(i)));
                }
            }
            return response;
        } catch (JSONException e) {
            return null;
        }
    }

    public int getCode() {
        return code;
    }

    public List<AdItem> getAds() {
        return ads;
    }

    public String getStrategy() {
        return strategy;
    }

    public int getRetries() {
        return retries;
    }
}
