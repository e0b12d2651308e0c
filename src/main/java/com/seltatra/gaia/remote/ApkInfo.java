/*
 * Carries an APK's display name, package name, file path, optional icon and split flag between
 * processes as a Parcelable. CREATOR hands unmarshalling to the Parcel constructor, which reads
 * the fields in exactly the order writeToParcel writes them.
 */
package com.seltatra.gaia.remote;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ApkInfo implements Parcelable {
    public static final Creator<ApkInfo> CREATOR = new Creator<ApkInfo>() {
        public ApkInfo readApkInfo(Parcel source) {
            return new ApkInfo(source);
        }

        public ApkInfo[] newApkInfoArray(int size) {
            return new ApkInfo[size];
        }

        @Override
        public ApkInfo createFromParcel(Parcel source) {
            return readApkInfo(source);
        }

        @Override
        public ApkInfo[] newArray(int size) {
            return newApkInfoArray(size);
        }
    };
    public String name;
    public String packageName;
    public String apkPath;
    public Bitmap icon = null;
    public boolean splitApk = false;

    /**
     * The read order must mirror writeToParcel: name, package, path, icon, then the split flag.
     * Reordering either side shifts every later field.
     */
    protected ApkInfo(Parcel in) {
        name = in.readString();
        packageName = in.readString();
        apkPath = in.readString();
        // Passes Bitmap's class loader so the parcelled icon can be rebuilt; a null icon written
        // on the other side reads back as null.
        icon = in.readParcelable(Bitmap.class.getClassLoader());
        splitApk = in.readInt() == 1;
    }

    public ApkInfo(String name, String packageName, String apkPath) {
        this.name = name;
        this.packageName = packageName;
        this.apkPath = apkPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeString(packageName);
        parcel.writeString(apkPath);
        parcel.writeParcelable(icon, 0);
        // The boolean travels as an int, 1 for true and 0 for false, which matches the == 1 test
        // in the Parcel constructor.
        parcel.writeInt(splitApk ? 1 : 0);
    }

    @Override
    public String toString() {
        // A missing icon prints -1 for both sides instead of failing, e.g. icon.width:-1,
        // icon.height:-1.
        return "(name:" + name + ", pkgName:" + packageName + ", apkPath:" + apkPath +
                ", icon.width:" + (icon != null ? icon.getWidth() : -1) +
                ", icon.height:" + (icon != null ? icon.getHeight() : -1) +
                "; splitApks:" + splitApk + ")";
    }
}
