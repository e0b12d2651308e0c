/*
 * Holds one guest package as produced by PackageParserG: its identity, its ApplicationInfo, its
 * component lists with their intent filters, its permissions, and the setting attached after
 * install. The component lists are final and the parser fills them in place. The split setters
 * write straight into applicationInfo, so applicationInfo must be set before either of them is
 * called.
 */
package com.seltatra.gaia.server.pm;

import android.content.pm.ApplicationInfo;

import java.util.ArrayList;

/**
 * A parsed guest package: its components with their intent filters, and its setting.
 */
public class PackageG {
    public String packageName;
    public PackageSettingG mPackageSettingG;
    public ApplicationInfo applicationInfo;
    public final ArrayList<PackageParserG.Activity> activities = new ArrayList<>();
    public final ArrayList<PackageParserG.Activity> receivers = new ArrayList<>();
    public final ArrayList<PackageParserG.Service> services = new ArrayList<>();
    public final ArrayList<PackageParserG.Provider> providers = new ArrayList<>();
    public final ArrayList<PackageParserG.Permission> permissions = new ArrayList<>();
    public final ArrayList<PackageParserG.PermissionGroup> permissionGroups = new ArrayList<>();
    public ArrayList<String> requestedPermissions = new ArrayList<>();
    /**
     * Null when the manifest names no libraries; otherwise holds required and optional library
     * names together.
     */
    public ArrayList<String> usesLibraries;
    public int mVersionCode;
    public String mVersionName;
    public String mSharedUserId;
    public int mPreferredOrder;
    public String[] splitCodePaths;

    public void setApplicationInfoSplitCodePaths(String[] paths) {
        applicationInfo.splitSourceDirs = paths;
    }

    public void setApplicationInfoSplitResourcePaths(String[] paths) {
        applicationInfo.splitPublicSourceDirs = paths;
    }

    /**
     * Searches all four component lists by exact class name; a null name throws
     * NullPointerException, because equals is called on it.
     */
    public boolean hasComponentClassName(String name) {
        return hasClass(activities, name) || hasClass(receivers, name)
                || hasClass(services, name) || hasClass(providers, name);
    }

    private static boolean hasClass(ArrayList<? extends PackageParserG.Component<?>> list, String name) {
        for (PackageParserG.Component<?> c : list) {
            if (name.equals(c.className)) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "PackageG{" + packageName + " " + mVersionName + "(" + mVersionCode + ")}";
    }
}
