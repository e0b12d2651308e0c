/*
 * Reports an install outcome over Binder. The success and update flags each go as one byte, where
 * nonzero means true. The package name and the error string follow in that order.
 */
package com.seltatra.gaia.remote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of an install; error is null on success.
 */
public class InstallResult implements Parcelable {
    public static final Creator<InstallResult> CREATOR = new Creator<InstallResult>() {
        @Override
        public InstallResult createFromParcel(Parcel source) {
            return new InstallResult(source);
        }

        @Override
        public InstallResult[] newArray(int size) {
            return new InstallResult[size];
        }
    };
    public boolean success;
    public boolean update;
    public String packageName;
    public String error;

    public InstallResult() {
    }

    protected InstallResult(Parcel in) {
        success = in.readByte() != 0;
        update = in.readByte() != 0;
        packageName = in.readString();
        error = in.readString();
    }

    /**
     * Builds a result with only error set: success and update stay false and packageName stays
     * null.
     */
    public static InstallResult makeFailure(String error) {
        InstallResult res = new InstallResult();
        res.error = error;
        return res;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as bytes to match the readByte checks in the Parcel constructor,
        // and reordering either side shifts every later field.
        dest.writeByte(success ? (byte) 1 : (byte) 0);
        dest.writeByte(update ? (byte) 1 : (byte) 0);
        dest.writeString(packageName);
        dest.writeString(error);
    }

    @Override
    public String toString() {
        return "InstallResult{pkg=" + packageName + ", success=" + success + ", update=" + update + ", error=" + error + "}";
    }
}
