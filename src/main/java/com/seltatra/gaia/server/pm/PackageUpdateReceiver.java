/*
 * Listens for package broadcasts from the device. When a package added on the device is also
 * installed in the guest space with a different versionCode, it installs the device's copy into
 * the guest on a new thread. Removal broadcasts are accepted but change nothing.
 */
package com.seltatra.gaia.server.pm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.seltatra.gaia.AppInfoUtils;
import com.seltatra.gaia.PackageFilters;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.install.PackageManagerServiceImpl;

public class PackageUpdateReceiver extends BroadcastReceiver {
    private static final String TAG = "d";

    public PackageUpdateReceiver() {
        Logger.info(TAG, "construct");
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The data URI has the form "package:com.example", so its scheme-specific part is the bare
        // package name "com.example".
        final String pkg = intent.getData().getSchemeSpecificPart();
        Logger.debug(TAG, "onReceive intent:", intent, " pkg:", pkg);

        final PackageManager pm = ClientContext.getInstance().getPackageManager();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            PackageInfo guestInfo = PackageManagerService.getInstance().getPackageInfo(pkg, PackageManager.GET_META_DATA, 0);
            if (guestInfo == null) {
                Logger.debug(TAG, "onReceive NOT_INSTALLED_GUEST skip:", pkg);
                return;
            }

            PackageInfo hostPack;
            try {
                hostPack = pm.getPackageInfo(pkg, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error(TAG, "onReceive pkg:" + pkg + " not found in OS skip", e);
                return;
            }

            // Any difference in versionCode, higher or lower, leads to the install. Only equal
            // codes are skipped.
            if (hostPack.versionCode == guestInfo.versionCode) {
                Logger.debug(TAG, "onReceive pkg:", pkg,
                        " skip due to same versionCode:", hostPack.versionCode);
                return;
            }

            final int flags = getInstallFlags(pkg);
            Logger.debug(TAG, "onReceive update pkg:", pkg);
            final PackageInfo finalHostPack = hostPack;
            // The install runs on its own thread rather than on the thread that called onReceive.
            new Thread() {
                @Override
                public void run() {
                    PackageManagerServiceImpl.getInstance()
                        .installPackage(AppInfoUtils.fromApplicationInfo(finalHostPack.applicationInfo), flags);
                }
            }.start();
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {

        }
    }

    // Flags handed to the installer for the updated package
    private static int getInstallFlags(String packageName) {
        // A GMS package whose GMS check passes gets 4 | 32 = 36. Any other package gets 4.
        int flags = 4;
        if (PackageFilters.isGmsPackage(packageName) && PackageFilters.isGmsAvailable(packageName))
            flags |= 32;
        return flags;
    }

}
