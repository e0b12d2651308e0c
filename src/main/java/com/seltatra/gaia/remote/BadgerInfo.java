/*
 * Carries a guest package name and its badge count across Binder; writeToParcel and the Parcel
 * constructor handle the two fields in the same order, the string first and then the int.
 */
package com.seltatra.gaia.remote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Launcher badge count of a guest package.
 */
public class BadgerInfo implements Parcelable {
    public static final Creator<BadgerInfo> CREATOR = new Creator<BadgerInfo>() {
        @Override
        public BadgerInfo createFromParcel(Parcel source) {
            return new BadgerInfo(source);
        }

        @Override
        public BadgerInfo[] newArray(int size) {
            return new BadgerInfo[size];
        }
    };
    public String packageName;
    public int badgerCount;

    /**
     * For callers that fill the public fields directly; until then packageName stays null and
     * badgerCount stays 0.
     */
    public BadgerInfo() {
    }

    protected BadgerInfo(Parcel in) {
        packageName = in.readString();
        badgerCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeInt(badgerCount);
    }
}
