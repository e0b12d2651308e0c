package com.seltatra.gaia.client.filter;

import android.Manifest;
import android.content.IntentFilter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The container's permission and receiver-filter policy for guests. Permissions in neither set
 * are answered by the system for the host package.
 */
public class ClientFilter {
    /** Guests may not manage the device's packages or secure settings through the host. */
    private static final Set<String> deniedPermissions = new HashSet<>(Arrays.asList(
            Manifest.permission.INSTALL_PACKAGES,
            Manifest.permission.DELETE_PACKAGES,
            Manifest.permission.WRITE_SECURE_SETTINGS,
            Manifest.permission.REQUEST_INSTALL_PACKAGES));
    /** Normal permissions every guest holds inside the container. */
    private static final Set<String> alwaysGrantedPermissions = new HashSet<>(Arrays.asList(
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.VIBRATE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED));

    public static boolean isDeniedPermission(String permission) {
        return deniedPermissions.contains(permission);
    }

    public static boolean isAlwaysGrantedPermission(String permission) {
        return alwaysGrantedPermissions.contains(permission);
    }

    /** A receiver filter with no action can never match a broadcast. */
    public static boolean isFilterAllowed(IntentFilter filter) {
        return filter != null && filter.countActions() > 0;
    }
}
