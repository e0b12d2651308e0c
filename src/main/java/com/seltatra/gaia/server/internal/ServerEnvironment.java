/*
 * Sets up the container's client context when the process starts and, unless it connects to a
 * separate server, installs the guest activity manager in this process. install brings up the
 * package side in dependency order: package manager, resource cache, broadcast dispatcher, app
 * scan, host package broadcast receiver, then the guest update check. Only after all of that does
 * it publish each service under its name, so a client that fetches one finds the apps already
 * scanned.
 */
package com.seltatra.gaia.server.internal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.ipc.ServiceFetcher;
import com.seltatra.gaia.install.PackageManagerServiceImpl;
import com.seltatra.gaia.server.LocalBugReporter;
import com.seltatra.gaia.server.pm.PackageManagerService;
import com.seltatra.gaia.server.pm.PackageUpdateReceiver;

/**
 * Starts the container in the host's main process and publishes its services by name for
 * ServiceFetcher: "activity", "package", "app" (the installer) and "bug_reporter".
 */
public class ServerEnvironment {

    /** The process start: the container's context, then the server in the main process only. */
    public static void start(Context context) {
        ClientContext.get().init(context);
        if (!ClientContext.get().isConnectServerEnabled()) {
            GuestActivityManager.install(context);
        }
    }

    static void install(Context context) {
        PackageManagerServiceImpl.init();
        PackageManagerService.systemReady();
        ResourceCache.init(context);
        // Takes both singleton instances, so it has to run after PackageManagerServiceImpl.init
        // above.
        BroadcastDispatcher.init(GuestActivityManager.getInstance(), PackageManagerServiceImpl.getInstance());
        PackageManagerServiceImpl.getInstance().scanApps();

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package add and remove broadcasts carry the package as a "package:" data URI, so without
        // this scheme the filter would match none of them.
        filter.addDataScheme("package");
        // The registerReceiver overload that takes an export flag exists only from API 33; earlier
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(new PackageUpdateReceiver(), filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(new PackageUpdateReceiver(), filter);
        }
        PackageManagerServiceImpl.getInstance().checkUpdateAllGuests();

        ServiceFetcher.publish("activity", GuestActivityManager.getInstance());
        ServiceFetcher.publish("package", PackageManagerService.getInstance());
        ServiceFetcher.publish("app", PackageManagerServiceImpl.getInstance());
        ServiceFetcher.publish("bug_reporter", LocalBugReporter.get().asBinder());
    }
}
