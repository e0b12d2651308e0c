/*
 * Describes a guest manifest receiver for a Binder call: its component, its array of intent
 * filters and a permission string, written and read in that order.
 */
package com.seltatra.gaia.remote;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A guest manifest receiver with its filters.
 */
public class ReceiverInfo implements Parcelable {
    public static final Creator<ReceiverInfo> CREATOR = new Creator<ReceiverInfo>() {
        @Override
        public ReceiverInfo createFromParcel(Parcel source) {
            return new ReceiverInfo(source);
        }

        @Override
        public ReceiverInfo[] newArray(int size) {
            return new ReceiverInfo[size];
        }
    };
    public ComponentName component;
    public IntentFilter[] filters;
    public String permission;

    /**
     * Stores the given filter array itself, without copying it.
     */
    public ReceiverInfo(ComponentName component, IntentFilter[] filters, String permission) {
        this.component = component;
        this.filters = filters;
        this.permission = permission;
    }

    protected ReceiverInfo(Parcel in) {
        component = in.readParcelable(ComponentName.class.getClassLoader());
        // createTypedArray rebuilds each filter through IntentFilter.CREATOR, matching
        // writeTypedArray below, and a null array written there reads back as null.
        filters = in.createTypedArray(IntentFilter.CREATOR);
        permission = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(component, flags);
        dest.writeTypedArray(filters, flags);
        dest.writeString(permission);
    }
}
