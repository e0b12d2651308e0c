package com.seltatra.gaia.server;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import com.seltatra.gaia.os.ParceledListSliceG;
import com.seltatra.gaia.remote.ReceiverInfo;
import com.seltatra.gaia.server.IGaiaPackageInstaller;

interface IGaiaPackageManager {
    List<String> getUsesLibraries(String packageName);
    int checkPermission(String permName, String pkgName, int uid);
    PackageInfo getPackageInfo(String packageName, int flags, int userId);
    ActivityInfo getActivityInfo(in ComponentName name, int flags, int userId);
    boolean activitySupportsIntent(in ComponentName name, in Intent intent, String resolvedType);
    ActivityInfo getReceiverInfo(in ComponentName name, int flags, int userId);
    ServiceInfo getServiceInfo(in ComponentName name, int flags, int userId);
    ProviderInfo getProviderInfo(in ComponentName name, int flags, int userId);
    ResolveInfo resolveIntent(in Intent intent, String resolvedType, int flags, int userId);
    List<ResolveInfo> queryIntentActivities(in Intent intent, String resolvedType, int flags, int userId);
    List<ResolveInfo> queryIntentReceivers(in Intent intent, String resolvedType, int flags, int userId);
    ResolveInfo resolveService(in Intent intent, String resolvedType, int flags, int userId);
    List<ResolveInfo> queryIntentServices(in Intent intent, String resolvedType, int flags, int userId);
    void setComponentEnabledSetting(in ComponentName componentName, int newState, int flags, int userId);
    int getComponentEnabledSetting(in ComponentName componentName, int userId);
    List<ResolveInfo> queryIntentContentProviders(in Intent intent, String resolvedType, int flags, int userId);
    ParceledListSliceG queryContentProviders(String processName, int gaiaUid, int flags);
    List<ReceiverInfo> queryReceivers(String processName, int gaiaUid, int flags);
    ParceledListSliceG getInstalledPackages(int flags, int userId);
    ParceledListSliceG getInstalledApplications(int flags, int userId);
    PermissionInfo getPermissionInfo(String name, int flags);
    List<PermissionInfo> queryPermissionsByGroup(String group, int flags);
    PermissionGroupInfo getPermissionGroupInfo(String name, int flags);
    List<PermissionGroupInfo> getAllPermissionGroups(int flags);
    ProviderInfo resolveContentProvider(String name, int flags, int userId);
    ApplicationInfo getApplicationInfo(String packageName, int flags, int userId);
    String[] getPackagesForUid(int uid);
    int getPackageUid(String pkgName, int userId);
    String getNameForUid(int uid);
    List<String> getSharedUserPackages(String packageName);
    IGaiaPackageInstaller getPackageInstaller();
}
