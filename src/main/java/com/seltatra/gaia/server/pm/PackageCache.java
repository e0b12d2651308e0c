/*
 * Keeps the parsed packages in one shared instance, mapped by package name in a concurrent map.
 * Packages enter only through the package-private addPackage. Lookups and removals return null for
 * an unknown name.
 */
package com.seltatra.gaia.server.pm;

import com.seltatra.gaia.GaiaConstants;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PackageCache {

    private static final String TAG = GaiaConstants.getTagForClass(PackageCache.class);

    private static PackageCache INSTANCE = new PackageCache();
    private Map<String, PackageG> packages = new ConcurrentHashMap<>(); // PackageName->PackageG

    private PackageCache() {
    }

    public static PackageCache getInstance() {
        return INSTANCE;
    }

    public int getPackageCount() {
        return packages.size();
    }

    public Collection<PackageG> getAllPackages() {
        // This is the map's live values view, so later adds and removals show through it, and
        // iterating it while another thread changes the map does not throw.
        return packages.values();
    }

    public boolean hasPackage(String packageName) {
        return packages.containsKey(packageName);
    }

    public PackageG getPackage(String packageName) {
        return packages.get(packageName);
    }

    public PackageSettingG getPackageSetting(String pkg) {
        PackageG packageG = getPackage(pkg);
        if (packageG != null)
            return packageG.mPackageSettingG;
        return null;
    }

    public PackageG removePackage(String packageName) {
        return packages.remove(packageName);
    }

    void addPackage(PackageG packageG) {
        // A package whose name is already present replaces the earlier entry.
        packages.put(packageG.packageName, packageG);
    }
}
