/*
 * Describes a guest app by its package name, APK and native library paths, ABIs, app id, flags and
 * split code paths, and moves it across processes as a Parcelable. Per-user details are not kept
 * here: the lookup methods query GuestPackageManager or GuestAppRepository by packageName each
 * time they are called. The bitness checks hand supportedAbis to NativeLibInstaller. CREATOR
 * routes unmarshalling to the Parcel constructor, whose read order must match writeToParcel field
 * for field.
 */
package com.seltatra.gaia.remote;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.Parcelable;

import com.seltatra.gaia.apps.GuestAppRepository;
import com.seltatra.gaia.client.ipc.GuestPackageManager;
import com.seltatra.gaia.helper.compat.NativeLibInstaller;

public final class GuestAppInfo implements Parcelable {
    public static final Creator<GuestAppInfo> CREATOR = new Creator<GuestAppInfo>() {
        public GuestAppInfo readGuestAppInfo(Parcel source) {
            return new GuestAppInfo(source);
        }

        public GuestAppInfo[] newGuestAppInfoArray(int size) {
            return new GuestAppInfo[size];
        }

        @Override
        public GuestAppInfo createFromParcel(Parcel source) {
            return readGuestAppInfo(source);
        }

        @Override
        public GuestAppInfo[] newArray(int size) {
            return newGuestAppInfoArray(size);
        }
    };
    public String packageName;

    public String apkPath;

    public String libPath;

    public String primaryAbi;

    public String[] supportedAbis;

    public int appId;

    /**
     * whether we use the original apk file
     */
    public boolean useSystemApk;

    /**
     * whether we use the original oat file
     */
    public boolean useSystemOat;

    public boolean hasDexExt;

    public String[] splitCodePaths;


    public GuestAppInfo(String packageName, String apkPath, String libPath, String primaryAbi, String[] supportedAbis, int appId, boolean useSystemApk, boolean useSystemOat, boolean hasDexExt, String[] splitCodePaths) {
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.libPath = libPath;
        this.primaryAbi = primaryAbi;
        this.supportedAbis = supportedAbis;
        this.appId = appId;
        this.useSystemApk = useSystemApk;
        this.useSystemOat = useSystemOat;
        this.hasDexExt = hasDexExt;
        this.splitCodePaths = splitCodePaths;
    }

    /**
     * Passes flags 0 and the caller's userId, so the result reflects that user's package state at
     * call time, not anything stored in this object.
     */
    public ApplicationInfo getApplicationInfo(int userId) {
        return GuestPackageManager.get().getApplicationInfo(packageName, 0, userId);
    }

    public PackageInfo getPackageInfo(int userId) {
        return GuestPackageManager.get().getPackageInfo(packageName, 0, userId);
    }

    public int[] getInstalledUsers() {
        return GuestAppRepository.get().getInstalledUsers(packageName);
    }

    public boolean isLaunched(int userId) {
        return GuestAppRepository.get().isAppLaunched(userId, packageName);
    }

    /**
     * Decided from supportedAbis alone; primaryAbi plays no part.
     */
    public boolean is64bitOnly() {
        return NativeLibInstaller.is64bitOnly(supportedAbis);
    }

    public boolean is32bitOnly() {
        return NativeLibInstaller.is32bitOnly(supportedAbis);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packageName);
        dest.writeString(this.apkPath);
        dest.writeString(this.libPath);
        dest.writeString(this.primaryAbi);
        dest.writeStringArray(this.supportedAbis);
        dest.writeInt(this.appId);
        // Each boolean takes one byte, 1 or 0, and the constructor treats any nonzero byte as
        // true.
        dest.writeByte(this.useSystemApk ? (byte) 1 : (byte) 0);
        dest.writeByte(this.useSystemOat ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasDexExt ? (byte) 1 : (byte) 0);
        // A null array is written as a bare count of 0, so it reads back as null. An empty array
        // goes through writeStringArray with length 0 and also reads back as null.
        if (this.splitCodePaths == null) {
            dest.writeInt(0);
        } else {
            dest.writeStringArray(this.splitCodePaths);
        }
    }

    protected GuestAppInfo(Parcel in) {
        this.packageName = in.readString();
        this.apkPath = in.readString();
        this.libPath = in.readString();
        this.primaryAbi = in.readString();
        // Reads what writeStringArray wrote; a null array reads back as null.
        this.supportedAbis = in.createStringArray();

        this.appId = in.readInt();
        this.useSystemApk = in.readByte() != 0;
        this.useSystemOat = in.readByte() != 0;
        this.hasDexExt = in.readByte() != 0;
        // The leading int is the element count written by writeStringArray, or the 0 written for
        // null. The strings follow in order, so a count of 2 fills a two-slot array with two
        // paths.
        int splitedCodeLen = in.readInt();
        if (splitedCodeLen > 0) {
            this.splitCodePaths = new String[splitedCodeLen];
            for (int i = 0; i < splitedCodeLen; i++) {
                this.splitCodePaths[i] = in.readString();
            }
        } else {
            // Any count of 0 or less leaves splitCodePaths null, so readers must handle null
            // rather than expect an empty array.
            this.splitCodePaths = null;
        }
    }
}
