package com.seltatra.gaia.server.interfaces;

import com.seltatra.gaia.remote.ApkInfo;
import com.seltatra.gaia.remote.InstallResult;

interface InstallListener {
    void onStartInstall(in ApkInfo apkInfo, int userId, int result);
    void onFinishInstall(in InstallResult result);
    void onFinishUninstall(String packageName, int userId);
}
