package com.seltatra.gaia;

import com.seltatra.gaia.client.core.ClientContext;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Google Play services packages, which the container does not keep copies of. */
public class PackageFilters {

    private static final Set<String> GMS_PACKAGES = new HashSet<>(Arrays.asList(
            "com.google.android.gms",
            "com.google.android.gsf",
            "com.google.android.gsf.login",
            "com.android.vending"));

    public static boolean isGmsPackage(String packageName) {
        return GMS_PACKAGES.contains(packageName);
    }

    /** Whether the host itself has the package installed. */
    public static boolean isGmsAvailable(String packageName) {
        return ClientContext.get().isInstalledInHost(packageName);
    }
}
