/*
 * Builds the cell of an imported app from the phone's installed copy of that app when there is
 * one.
 */
package com.seltatra.hide.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.seltatra.gaia.remote.GuestAppInfo;

/**
 * An app imported into the container; label and icon from the phone copy, else from its APK.
 */
public class AppInfoImportedGuest extends GuestAppItem {

    public AppInfoImportedGuest(Context context, GuestAppInfo info) {
        this.guestInfo = info;
        this.packageName = info.packageName;
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(info.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // With no installed copy, the APK at apkPath is parsed, and its source paths are set
            // to that file so loadLabel and loadIcon can read its resources.
            PackageInfo pi = info.apkPath == null ? null : pm.getPackageArchiveInfo(info.apkPath, 0);
            if (pi != null && pi.applicationInfo != null) {
                ai = pi.applicationInfo;
                ai.sourceDir = info.apkPath;
                ai.publicSourceDir = info.apkPath;
            }
        }
        // If neither source gives an ApplicationInfo, the package name serves as the label, with
        // the default activity icon.
        this.name = ai == null ? info.packageName : String.valueOf(ai.loadLabel(pm));
        this.icon = ai == null ? pm.getDefaultActivityIcon() : ai.loadIcon(pm);
    }
}
