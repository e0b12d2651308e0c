/*
 * Fetches one ad list over HTTP, parses it, drops ads for installed apps, converts each remaining
 * AdItem into an AdData and reports the outcome once through the callback. parseResponse is the
 * only entry point; it fills the request, responseBody, responseAds and ads fields of the instance
 * as it goes. It shares AdCache's shown flags with AdLoader: AdLoader stores true under the
 * timestamp of a request that a newer request has superseded, and parseResponse reads and removes
 * the entry under its own timestamp to decide whether to drop its result. The callback field is
 * cleared after the first success or error report.
 */
package com.b.a.ad;

import android.content.Context;
import android.text.TextUtils;

import com.adsdk.core.ad.model.AdItem;
import com.adsdk.core.ad.model.AdResponse;
import com.zalrara.pluto.util.CallbackDispatcher;
import com.adsdk.core.util.DeviceInfo;
import com.adsdk.core.util.HttpClient;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class AdFetcher {
    /**
     * Output list passed to the success callback; it is cleared and rebuilt from responseAds on
     * every parse.
     */
    public List<AdData> ads = null;
    public String adUnitId = null;

    private AdServerRequest request;
    private String responseBody;
    /**
     * Accumulates filtered ads across parses on the same instance and skips any item already
     * contained (by AdItem equality); AdLoader creates a new fetcher per request, so there it
     * starts null.
     */
    List<AdItem> responseAds = null;

    private Context context;
    AdListeners.ListLoadCallback callback;

    public AdFetcher(Context context, AdListeners.ListLoadCallback callback, String adUnitId) {
        this.context = context;
        this.callback = callback;
        this.ads = new LinkedList<>();
        this.adUnitId = adUnitId;
    }

    /**
     * Runs on the calling thread, which in AdLoader is an executor thread. timestamp is the key
     * AdLoader uses in AdCache's shown flags, and preload is passed to the installed-app filter.
     */
    public void parseResponse(AdServerRequest request, long timestamp, boolean preload) {
        this.request = request;
        String url = request.toString();
        String sign = "";
        // The request's toString yields the full URL with req, start, limit and vs query
        // parameters; the body is returned directly, so parsing below only starts once the fetch
        // has finished.
        responseBody = HttpClient.fetch(url, sign);

        String error;
        try {
            // A null or empty body is reported as 1001 before any parsing is attempted.
            if (TextUtils.isEmpty(responseBody)) {
                notifyError("response is empty", 1001);
                return;
            }
            AdResponse response = AdResponse.parse(responseBody);
            // A non-200 code, a null parse result or a missing ad list are all reported as 1001,
            // while an exception thrown during parsing goes to the catch block and becomes 1002.
            if (response == null || response.getCode() != 200 || response.getAds() == null) {
                error = "responseBody is empty";
                notifyError(error, 1001);
                return;
            }

            // Strategy and retries are response-level values and are copied unchanged into every
            // AdData built below.
            String strategy = response.getStrategy();
            int retries = response.getRetries();
            List<AdItem> responseAds = response.getAds();
            if (this.responseAds == null)
                this.responseAds = new LinkedList<AdItem>();

            // filter installed ads.
            for (AdItem ad : DeviceInfo.filterInstalled(context, responseAds, preload)) {
                if (!this.responseAds.contains(ad)) {
                    this.responseAds.add(ad);
                }
            }

            // Rebuilt from all of responseAds, so ads kept from an earlier parse on this instance
            // appear again.
            this.ads.clear();
            for (AdItem ad : this.responseAds) {
                AdData data = new AdData();
                // Empty or null strings are replaced with "" so each of these AdData fields gets a
                // non-null value.
                if (!TextUtils.isEmpty(ad.getCategory())) {
                    data.setCategory(ad.getCategory());
                } else {
                    data.setCategory("");
                }
                if (!TextUtils.isEmpty(ad.getDeepLink())) {
                    data.setDeepLink(ad.getDeepLink());
                } else {
                    data.setDeepLink("");
                }
                if (ad.getTrackingParams() != null) {
                    data.setTrackingParams(ad.getTrackingParams());
                }
                if (!TextUtils.isEmpty(ad.getSource())) {
                    data.setSource(ad.getSource());
                } else {
                    data.setSource("");
                }
                data.setAdType(ad.getAdType());
                if (ad.getTrackingParams() != null) {
                    data.setTrackingParams(ad.getTrackingParams());
                }
                data.setLandingUrl(ad.getLandingUrl());
                if (!TextUtils.isEmpty(ad.getImpressionUrl())) {
                    data.setImpressionUrl(ad.getImpressionUrl());
                } else {
                    data.setImpressionUrl("");
                }
                if (!TextUtils.isEmpty(ad.getRedirectUrl())) {
                    data.setRedirectUrl(ad.getRedirectUrl());
                } else {
                    data.setRedirectUrl("");
                }
                if (!TextUtils.isEmpty(ad.getOwnerName())) {
                    data.setOwnerName(ad.getOwnerName());
                } else {
                    data.setOwnerName("");
                }
                if (!TextUtils.isEmpty(ad.getAdId())) {
                    data.setAdId(ad.getAdId());
                } else {
                    // A missing ad id becomes "PRELOAD_CACHE" rather than "", the same marker
                    // AdLoader.requestAds stamps on every ad it delivers.
                    data.setAdId("PRELOAD_CACHE");
                }
                if (!TextUtils.isEmpty(ad.getRegion())) {
                    data.setRegion(ad.getRegion());
                } else {
                    data.setRegion("");
                }
                data.setPriority(ad.getPriority());
                if (!TextUtils.isEmpty(ad.getClickUrl())) {
                    data.setClickUrl(ad.getClickUrl());
                } else {
                    data.setClickUrl("");
                }
                if (!TextUtils.isEmpty(ad.getSubtitle())) {
                    data.setSubtitle(ad.getSubtitle());
                } else {
                    data.setSubtitle("");
                }
                if (!TextUtils.isEmpty(ad.getStyle())) {
                    data.setStyle(ad.getStyle());
                } else {
                    data.setStyle("");
                }
                if (!TextUtils.isEmpty(ad.getNetwork())) {
                    data.setNetwork(ad.getNetwork());
                } else {
                    data.setNetwork("");
                }
                if (!TextUtils.isEmpty(ad.getPkgName())) {
                    data.setPkgName(ad.getPkgName());
                } else {
                    data.setPkgName("");
                }
                data.setTag(ad.getTag());
                // body carries the placement id, which AdLoader.preloadAd passes to AdLauncher.
                data.setBody(adUnitId);
                data.setStrategy(strategy);
                data.setHeaders(ad.getHeaders());
                data.setDataType(ad.getDataType());
                data.setRetries(retries);
                // A fresh mutable map for each ad, with the package name under "ext";
                // AdLoader.preloadAd later adds "network" to this same map, so it must accept
                // puts.
                Map<String, String> queryParams = new HashMap<>();
                if (!TextUtils.isEmpty(ad.getPkgName())) {
                    queryParams.put("ext", ad.getPkgName());
                } else {
                    data.setPkgName("");
                }
                data.setQueryParams(queryParams);
                this.ads.add(data);
            }

            // The flag is read and removed before the empty and skip checks, so this request's
            // entry is consumed whichever way those checks go.
            Boolean skip = (Boolean) AdCache.getShownFlags().get(timestamp);
            AdCache.getShownFlags().remove(timestamp);

            // The empty check comes before the skip check, so a superseded request whose ads were
            // all filtered out reports 1003, not 1006.
            if (this.ads.size() <= 0) {
                notifyError("Ad is null after filtered, " +
                        "maybe this app is already installed in this device", 1003);
                return;
            }

            // True means AdLoader.fetchAsync started a newer request after this one, so this
            // result is discarded with code 1006.
            if (skip != null && skip) {
                notifyError("current thread is already killed", 1006);
                return;
            }
            CallbackDispatcher.notifySuccess(callback, "update success", ads);
            callback = null;
        } catch (Exception e) {
            // Any exception from parsing, filtering or conversion is reported as 1002.
            notifyError("response parse error", 1002);
        }
    }

    /**
     * Clears the callback after reporting, like the success path.
     */
    private void notifyError(String desc, int code) {
        CallbackDispatcher.notifyError(callback, desc, code);
        callback = null;
    }
}
