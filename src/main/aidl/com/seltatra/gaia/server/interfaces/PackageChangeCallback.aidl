package com.seltatra.gaia.server.interfaces;

interface PackageChangeCallback {
    void onPackageInstalled(String packageName);
    void onPackageInstalledAsUser(int userId, String packageName);
    void onPackageUninstalled(String packageName);
    void onPackageUninstalledAsUser(int userId, String packageName);
}
