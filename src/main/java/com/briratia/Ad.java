/*
 * Holds one advertised app's details and its creative string lists, keyed by creative size, and
 * carries them between Android components as a Parcelable. writeToParcel writes the scalar fields
 * in a fixed order and then packs the creatives map into a Bundle of string ArrayLists. CREATOR
 * reads them back in that same order and rebuilds a HashMap. Adding or reordering a field
 * therefore means changing both methods together. The getters return the stored values unchanged.
 */
package com.briratia;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.briratia.impl.AdConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Ad implements Parcelable {
    /**
     * Size keys for the creatives map, used as the argument to getCreatives(String); the values
     * themselves come from AdConstants.
     */
    public static final String AD_CREATIVE_SIZE_320X200 = AdConstants.CREATIVE_SIZE_320X200;
    public static final String AD_CREATIVE_SIZE_480x800 = AdConstants.CREATIVE_SIZE_480X800;
    public static final String AD_CREATIVE_SIZE_640x100 = AdConstants.CREATIVE_SIZE_640X100;
    public static final String AD_CREATIVE_SIZE_1200x627 = AdConstants.CREATIVE_SIZE_1200X627;
    private String campId;
    private String packageName;
    private String icon;
    private String description;
    private String name;
    private String installs;
    private String size;
    private float rate;
    private float storeRating;
    private String recommendMessage;
    private int appType;//应用类型 1表示普通应用，2表示游戏
    public static final int APP_TYPE_APP = 1;
    public static final int APP_TYPE_GAME = 2;
    private String adCallToAction;
    /**
     * May be null. After a parcel round trip an empty map also comes back as null, because an
     * empty Bundle is read as "no creatives".
     */
    private Map<String, List<String>> creatives = null;

    public Ad(String id, String pgName, String icon, String desc, String name, String installs,
            String size, String rcdMsg, float rtg, float storeRating,
            Map<String, List<String>> creatives, int appType) {
        // Delegates to the full constructor, supplying AdConstants.DEFAULT_CALL_TO_ACTION as the
        // call-to-action text.
        this(id, pgName, icon, desc, name, installs, size, rcdMsg, rtg, storeRating, creatives,
                appType, AdConstants.DEFAULT_CALL_TO_ACTION);
    }

    public Ad(String id, String pgName, String icon, String desc, String name, String installs,
            String size, String rcdMsg, float rtg, float storeRating,
            Map<String, List<String>> creatives, int appType, String adCallToAction) {
        super();
        this.campId = id;
        this.packageName = pgName;
        this.icon = icon;
        this.description = desc;
        this.name = name;
        this.installs = installs;
        this.size = size;
        this.recommendMessage = rcdMsg;
        this.rate = rtg;
        this.storeRating = storeRating;
        this.appType = appType;
        // Stored by reference, so later changes the caller makes to the map or its lists show
        // through getCreatives().
        this.creatives = creatives;
        this.adCallToAction = adCallToAction;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(campId);
        dest.writeString(packageName);
        dest.writeString(icon);
        dest.writeString(description);
        dest.writeString(name);
        dest.writeString(installs);
        dest.writeString(size);
        dest.writeString(recommendMessage);
        dest.writeFloat(rate);
        dest.writeFloat(storeRating);
        dest.writeInt(appType);
        // adCallToAction is written after appType; createFromParcel must read the fields in
        // exactly this sequence or the values will shift into the wrong fields.
        dest.writeString(adCallToAction);
        // A Bundle is always written, even when creatives is null, so the reader can call
        // readBundle unconditionally.
        Bundle b = new Bundle();
        if (creatives != null) {
            for (Map.Entry<String, List<String>> entry : creatives.entrySet()) {
                // Each list is copied into an ArrayList because Bundle only stores string lists of
                // that type.
                ArrayList<String> list = new ArrayList<String>(entry.getValue());
                b.putStringArrayList(entry.getKey(), list);
            }
        }

        dest.writeBundle(b);
    }

    public static final Parcelable.Creator<Ad> CREATOR = new Parcelable.Creator<Ad>() {
        @Override
        public Ad createFromParcel(final Parcel p) {
            // Reads the fields in the order written by writeToParcel
            String campId = p.readString();
            String packageName = p.readString();
            String icon = p.readString();
            String description = p.readString();
            String name = p.readString();
            String installs = p.readString();
            String size = p.readString();
            String recommendMessage = p.readString();
            float rate = p.readFloat();
            float storeRating = p.readFloat();
            int appType = p.readInt();
            String adCallToAction = p.readString();
            Map<String, List<String>> creatives = null;
            Bundle b = p.readBundle();
            // Both a null Bundle and an empty Bundle leave creatives null. For example, an Ad
            // built with an empty map is rebuilt with a null map.
            if (b != null && !b.isEmpty()) {
                creatives = new HashMap<String, List<String>>();
                for (String key : b.keySet()) {
                    ArrayList<String> list = b.getStringArrayList(key);
                    creatives.put(key, list);
                }
            }
            return new Ad(campId, packageName, icon, description, name, installs, size,
                    recommendMessage, rate, storeRating, creatives, appType, adCallToAction);
        }

        @Override
        public Ad[] newArray(final int size) {
            return new Ad[size];
        }
    };

    public String getCampId() {
        return campId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getInstalls() {
        return installs;
    }

    public String getSize() {
        return size;
    }

    public float getRate() {
        return rate;
    }

    public float getStoreRating() {
        return storeRating;
    }

    public String getRecommendMessage() {
        return recommendMessage;
    }

    public int getAppType() {
        return appType;
    }

    /**
     * Throws if the creatives map is null, so check getCreatives() first. Returns null when no
     * list is stored under the given size key.
     */
    public List<String> getCreatives(String size) {
        return creatives.get(size);
    }

    public Map<String, List<String>> getCreatives() {
        return creatives;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

}
