package com.seltatra.gaia.server.pm.installer;

import com.seltatra.gaia.server.IGaiaPackageInstaller;

/** The virtual package manager's installer binder (IGaiaPackageInstaller declares no calls). */
public class PackageInstallerService extends IGaiaPackageInstaller.Stub {

    private static final PackageInstallerService sInstance = new PackageInstallerService();

    public static PackageInstallerService getInstance() {
        return sInstance;
    }
}
