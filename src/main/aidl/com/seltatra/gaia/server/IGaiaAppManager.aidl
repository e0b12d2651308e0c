package com.seltatra.gaia.server;

import com.seltatra.gaia.remote.GInstallProgress;
import com.seltatra.gaia.remote.GuestAppInfo;
import com.seltatra.gaia.remote.InstallResult;
import com.seltatra.gaia.server.interfaces.InstallListener;
import com.seltatra.gaia.server.interfaces.PackageChangeCallback;

interface IGaiaAppManager {
    InstallResult installPackage(String apkPath, int flags);
    boolean markInstalledForUser(int userId, String packageName);
    boolean deletePackage(String packageName);
    boolean uninstallPackageAsUser(String packageName, int userId);
    int[] getInstalledUsers(String packageName);
    List<GuestAppInfo> getInstalledApps(int flags);
    List<GuestAppInfo> getInstalledAppsFiltered(int userId, int flags);
    int getInstalledAppCount();
    boolean hasPackage(String pkg);
    boolean isInstalledForUser(int userId, String packageName);
    void registerCallback(PackageChangeCallback observer);
    void unregisterCallback(PackageChangeCallback observer);
    GInstallProgress getInstallProgress(String packageName);
    void setPackageChangeListener(InstallListener listener);
    GuestAppInfo getGuestAppInfo(String packageName, int flags);
    boolean isLaunched(int userId, String packageName);
    void setHidden(int userId, String packageName, boolean hidden);
}
