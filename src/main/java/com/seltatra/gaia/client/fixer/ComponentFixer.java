package com.seltatra.gaia.client.fixer;

import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;

import com.seltatra.gaia.os.GaiaUserHandle;
import com.seltatra.gaia.os.StoragePaths;
import com.seltatra.gaia.server.pm.PackageSettingG;

/**
 * Points a guest component's application at the container: its data directory for the user and
 * its container uid.
 */
public class ComponentFixer {

    public static void fixComponentInfo(PackageSettingG packageSetting, ComponentInfo info, int userId) {
        ApplicationInfo applicationInfo = info.applicationInfo;
        if (applicationInfo == null) {
            return;
        }
        applicationInfo.dataDir = StoragePaths.getUserDataDir(userId, packageSetting.packageName).getPath();
        applicationInfo.uid = GaiaUserHandle.getVuid(userId, packageSetting.appId);
    }
}
