/*
 * Mutable holder for app id, ad unit id, placement and user id; the class exposes only setters, so
 * none of these values can be read back through it.
 */
package com.zalrara.pluto.model;

public final class Settings {
    private String appId;
    private String adUnitId;
    private String placement;
    private String userId;

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public final void setPlacement(String placement) {
        this.placement = placement;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }
}
