/*
 * Holds the device, app and placement fields of one ad request and turns them into a request URL.
 * AdLoader.buildRequest fills it through the setters, signs the toJson output together with start
 * and limit, and then sets vs. toJson turns the fields into a JSON object, and toString places
 * that JSON under req beside start, limit and vs as query parameters on the base URL.
 */
package com.b.a.ad;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

final public class AdServerRequest {
    private String category;
    private String appVersion;
    private String appKey;
    private String duid;
    private String rom;
    private String lang;
    private String androidId;
    private String country;
    /**
     * Start and limit are not part of the JSON; they are sent as separate query parameters and
     * passed to the signature on their own.
     */
    private int start;
    private int limit;
    private String vs;
    private String kw;
    private String kwl;
    private String objId;
    private String netOp;
    private String model;
    private String resolution;
    private String gaid;
    private String network;
    private String manufacturer;
    private String url;
    // passed from AdRequestBuilder
    private String size;
    private String iconSize;
    private String pkgName;
    private String gn;
    private String gs;
    private Map<String, String> extras;

    @Override
    public String toString() {
        // setUrl must be called first because the URL is built by appending parameters to it.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("req", toJson())
                .appendQueryParameter("start", String.valueOf(getStart()))
                .appendQueryParameter("limit", String.valueOf(getLimit()))
                .appendQueryParameter("vs", String.valueOf(vs));
        return builder.build().toString();
    }

    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            // org.json drops a key when its value is null, so unset fields in this group are
            // omitted, while empty strings are written as "".
            object.put("category", category);
            object.put("app_version", appVersion);
            // The SDK version is a fixed value and does not come from any setter.
            object.put("sdk_version", "6.9");
            object.put("app_key", appKey);
            object.put("duid", duid);
            object.put("rom", rom);
            object.put("obj_id", objId);
            object.put("lang", lang);
            object.put("androidid", androidId);
            object.put("gaid", gaid);
            object.put("country", country);
            object.put("network", network);
            object.put("net_op", netOp);
            object.put("model", model);
            object.put("resolution", resolution);
            object.put("manufacturer", manufacturer);

            // These optional fields are written only when non-empty, so both null and "" are left
            // out.
            if (!TextUtils.isEmpty(kw)) {
                object.put("kw", kw);
            }
            if (!TextUtils.isEmpty(kwl)) {
                object.put("kwl", kwl);
            }
            if (!TextUtils.isEmpty(size)) {
                object.put("size", size);
            }
            if (!TextUtils.isEmpty(iconSize)) {
                object.put("icon_size", iconSize);
            }
            if (!TextUtils.isEmpty(pkgName)) {
                object.put("pkg_name", pkgName);
            }
            if (!TextUtils.isEmpty(gn)) {
                object.put("gn", gn);
            }
            if (!TextUtils.isEmpty(gs)) {
                object.put("gs", gs);
            }
            // Extras are merged last, so an extra whose key matches a built-in one such as "lang"
            // overwrites it.
            if (extras != null) {
                for (Map.Entry<String, String> entry : extras.entrySet()) {
                    object.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            // Returns an empty string instead of throwing, and both toString and the signature in
            // AdLoader then use that value.
            return "";
        }
        return object.toString();
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNetOp(String netOp) {
        this.netOp = netOp;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDuid(String duid) {
        this.duid = duid;
    }

    public void setRom(String rom) {
        this.rom = rom;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setVs(String vs) {
        this.vs = vs;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void setGn(String gn) {
        this.gn = gn;
    }

    public void setGs(String gs) {
        this.gs = gs;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setIconSize(String iconSize) {
        this.iconSize = iconSize;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
