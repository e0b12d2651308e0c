/*
 * Hands another process the binder of one of the container's services. call takes the service name
 * from its method argument, ignores arg and extras, and returns a Bundle with the binder plus this
 * process's pid and uid. The provider's data methods do nothing and return null or 0.
 */
package com.seltatra.gaia.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.install.PackageManagerServiceImpl;
import com.seltatra.gaia.server.LocalBugReporter;
import com.seltatra.gaia.server.internal.GuestActivityManager;
import com.seltatra.gaia.server.pm.PackageManagerService;

/**
 * The main process's provider (authority GaiaConstants.getProcessTaskProvider()) through which
 * another process reaches the container's server: a call names a service (the names the server
 * publishes for ServiceFetcher) and gets back its binder under BINDER_KEY, with the server's pid
 * and uid.
 */
public class GuestProcessTaskManagerProvider extends ContentProvider {

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        // An unknown name still yields a Bundle, with a null binder under BINDER_KEY next to the
        // pid and uid.
        result.putBinder(GaiaConstants.ExtraKeys.BINDER_KEY, serverBinder(method));
        result.putInt(GaiaConstants.ExtraKeys.SUPERVISOR_PID_KEY, Process.myPid());
        result.putInt(GaiaConstants.ExtraKeys.SUPERVISOR_UID_KEY, Process.myUid());
        return result;
    }

    /**
     * Maps the four names to their services: activity to GuestActivityManager, package to
     * PackageManagerService, app to PackageManagerServiceImpl, and bug_reporter to the binder of
     * LocalBugReporter. Any other name gives null.
     */
    private static IBinder serverBinder(String name) {
        switch (name) {
            case "activity":
                return GuestActivityManager.getInstance();
            case "package":
                return PackageManagerService.getInstance();
            case "app":
                return PackageManagerServiceImpl.getInstance();
            case "bug_reporter":
                return LocalBugReporter.get().asBinder();
            default:
                return null;
        }
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up, and returning true reports the provider as loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
