/*
 * Holds one ad read from the server's JSON. AdResponse.parse builds each item through the
 * package-private parse, and there are no setters, so the rest of the code only reads it through
 * getters. equals and hashCode use the same three fields, which keeps items consistent as set
 * elements or map keys.
 */
package com.adsdk.core.ad.model;

import org.json.JSONObject;

import java.util.Objects;

/**
 * One ad of the server's answer, read from its JSON object (keys such as "ad_id", "pkg_name",
 * "landing_url"; a missing key reads as null, or 0 for the priority). Two are the same ad when
 * their id, package and landing page are.
 */
public class AdItem {
    private String category;
    private String deepLink;
    private String trackingParams;
    private String source;
    private String adType;
    private String landingUrl;
    private String impressionUrl;
    private String redirectUrl;
    private String ownerName;
    private String adId;
    private String region;
    private int priority;
    private String clickUrl;
    private String subtitle;
    private String style;
    private String network;
    private String pkgName;
    private String tag;
    private String headers;
    private String dataType;

    /**
     * A string key reads as null when it is absent or holds JSON null. Otherwise optString gives
     * the value's text form, so a number 5 becomes "5".
     */
    static AdItem parse(JSONObject json) {
        AdItem item = new AdItem();
        item.category = json.isNull("category") ? null : json.optString("category");
        item.deepLink = json.isNull("deep_link") ? null : json.optString("deep_link");
        item.trackingParams = json.isNull("tracking_params") ? null : json.optString("tracking_params");
        item.source = json.isNull("source") ? null : json.optString("source");
        item.adType = json.isNull("ad_type") ? null : json.optString("ad_type");
        item.landingUrl = json.isNull("landing_url") ? null : json.optString("landing_url");
        item.impressionUrl = json.isNull("impression_url") ? null : json.optString("impression_url");
        item.redirectUrl = json.isNull("redirect_url") ? null : json.optString("redirect_url");
        item.ownerName = json.isNull("owner_name") ? null : json.optString("owner_name");
        item.adId = json.isNull("ad_id") ? null : json.optString("ad_id");
        item.region = json.isNull("region") ? null : json.optString("region");
        // optInt gives 0 for a missing or non-numeric value and converts a numeric string, so "12"
        // reads as 12. A missing priority therefore looks the same as an explicit 0.
        item.priority = json.optInt("priority");
        item.clickUrl = json.isNull("click_url") ? null : json.optString("click_url");
        item.subtitle = json.isNull("subtitle") ? null : json.optString("subtitle");
        item.style = json.isNull("style") ? null : json.optString("style");
        item.network = json.isNull("network") ? null : json.optString("network");
        item.pkgName = json.isNull("pkg_name") ? null : json.optString("pkg_name");
        item.tag = json.isNull("tag") ? null : json.optString("tag");
        item.headers = json.isNull("headers") ? null : json.optString("headers");
        item.dataType = json.isNull("data_type") ? null : json.optString("data_type");
        return item;
    }

    public String getCategory() {
        return category;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getTrackingParams() {
        return trackingParams;
    }

    public String getSource() {
        return source;
    }

    public String getAdType() {
        return adType;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getAdId() {
        return adId;
    }

    public String getRegion() {
        return region;
    }

    public int getPriority() {
        return priority;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getStyle() {
        return style;
    }

    public String getNetwork() {
        return network;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getTag() {
        return tag;
    }

    public String getHeaders() {
        return headers;
    }

    public String getDataType() {
        return dataType;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument fails this instanceof test and returns false.
        if (!(o instanceof AdItem)) {
            return false;
        }
        AdItem other = (AdItem) o;
        // Items that differ only in priority, tracking or any other URL but the landing page still
        // count as equal.
        return Objects.equals(adId, other.adId) && Objects.equals(pkgName, other.pkgName)
                && Objects.equals(landingUrl, other.landingUrl);
    }

    @Override
    public int hashCode() {
        // The hash uses exactly the fields equals compares. Adding a field to one without the
        // other would let equal items fall into different hash buckets.
        return Objects.hash(adId, pkgName, landingUrl);
    }
}
