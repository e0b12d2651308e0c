/*
 * Mutable holder for one ad as the Koala client passes it on. Setters fill it field by field, and
 * only source, landing URL, body and query parameters can be read back. equals and hashCode make
 * it usable as a key in AdLoader's session and view maps.
 */
package com.b.a.ad;

import java.util.Map;
import java.util.Objects;

/**
 * One ad as the Koala client hands it on: the server's fields, the placement it was loaded for
 * (body) and its query parameters. Two are equal when their id, package, landing page and
 * placement are.
 */
public class AdData {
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
    /**
     * The placement the ad was loaded for. It is part of equality, so one server ad loaded for two
     * placements yields two distinct keys.
     */
    private String body;
    private String strategy;
    private String headers;
    private String dataType;
    private int retries;
    /**
     * Callers may add entries to this map, so it has to be mutable when set.
     */
    private Map<String, String> queryParams;

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public void setTrackingParams(String trackingParams) {
        this.trackingParams = trackingParams;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    /**
     * adId is one of the equality fields. Changing it, or pkgName, landingUrl or body, after the
     * object is used as a hash key leaves that entry unreachable under the new hash.
     */
    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setQueryParams(Map<String, String> queryParams) {
        this.queryParams = queryParams;
    }

    public String getSource() {
        return source;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getBody() {
        return body;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    /**
     * Only the four identity fields are compared; priority, strategy, retries and the rest are
     * ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AdData)) {
            return false;
        }
        AdData other = (AdData) o;
        return Objects.equals(adId, other.adId) && Objects.equals(pkgName, other.pkgName)
                && Objects.equals(landingUrl, other.landingUrl) && Objects.equals(body, other.body);
    }

    @Override
    public int hashCode() {
        // Matches the fields in equals. Null fields are allowed and hash consistently.
        return Objects.hash(adId, pkgName, landingUrl, body);
    }
}
