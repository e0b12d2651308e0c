/*
 * Each install, query and removal call fetches the installer interface from installerService and
 * forwards its arguments unchanged over Binder. A RemoteException is passed to
 * ClientContext.handleRemoteException, and the value it returns is cast to the method's result
 * type and returned in place of an answer. getLaunchIntent does not use the installer; it resolves
 * activities through GuestPackageManager for the given user.
 */
package com.seltatra.gaia.apps;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.ipc.GuestPackageManager;
import com.seltatra.gaia.client.ipc.ServiceFetcher;
import com.seltatra.gaia.remote.GuestAppInfo;
import com.seltatra.gaia.remote.InstallResult;
import com.seltatra.gaia.server.IGaiaAppManager;

import java.util.List;

/**
 * The app side of the container's installer: installs, lists and removes guest apps, and builds
 * the intent that launches one. Talks to the installer binder the server publishes as "app".
 */
public class GuestAppRepository {

    /**
     * Created eagerly, so getInstance and get return the same single object.
     */
    private static final GuestAppRepository sInstance = new GuestAppRepository();

    /**
     * The factory wraps the raw binder published under "app" into the IGaiaAppManager proxy using
     * the generated Stub.asInterface.
     */
    private final ServiceFetcher<IGaiaAppManager> installerService = new ServiceFetcher<>("app",
            IGaiaAppManager.class, new ServiceFetcher.ProxyFactory<IGaiaAppManager>() {
        @Override
        public IGaiaAppManager createProxy(IBinder binder) {
            return IGaiaAppManager.Stub.asInterface(binder);
        }
    });

    public static GuestAppRepository getInstance() {
        return sInstance;
    }

    public static GuestAppRepository get() {
        return sInstance;
    }

    private IGaiaAppManager getService() {
        return installerService.get();
    }

    public InstallResult installPackage(String apkPath, int flags) {
        try {
            return getService().installPackage(apkPath, flags);
        } catch (RemoteException e) {
            // Whatever handleRemoteException returns is cast to InstallResult; the methods below
            // do the same with their own return types.
            return (InstallResult) ClientContext.handleRemoteException(e);
        }
    }

    public boolean uninstallPackageAsUser(String packageName, int userId) {
        try {
            return getService().uninstallPackageAsUser(packageName, userId);
        } catch (RemoteException e) {
            return (Boolean) ClientContext.handleRemoteException(e);
        }
    }

    public List<GuestAppInfo> getInstalledApps(int flags) {
        try {
            return getService().getInstalledApps(flags);
        } catch (RemoteException e) {
            return (List<GuestAppInfo>) ClientContext.handleRemoteException(e);
        }
    }

    public GuestAppInfo getGuestAppInfo(String packageName, int flags) {
        try {
            return getService().getGuestAppInfo(packageName, flags);
        } catch (RemoteException e) {
            return (GuestAppInfo) ClientContext.handleRemoteException(e);
        }
    }

    public int[] getInstalledUsers(String packageName) {
        try {
            return getService().getInstalledUsers(packageName);
        } catch (RemoteException e) {
            return (int[]) ClientContext.handleRemoteException(e);
        }
    }

    public boolean isAppLaunched(int userId, String packageName) {
        try {
            return getService().isLaunched(userId, packageName);
        } catch (RemoteException e) {
            return (Boolean) ClientContext.handleRemoteException(e);
        }
    }

    /**
     * The guest's launcher activity (or, lacking one, its info activity) in the container, as an
     * explicit intent; null when the guest has neither.
     */
    public Intent getLaunchIntent(String packageName, int userId) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        // Queried with a null resolved type and zero flags, for the container user given by
        // userId.
        List<ResolveInfo> infos = GuestPackageManager.get().queryIntentActivities(intent, null, 0, userId);
        if (infos == null || infos.isEmpty()) {
            // Only the category changes, so the second query still asks for ACTION_MAIN within the
            // same package.
            intent.removeCategory(Intent.CATEGORY_LAUNCHER);
            intent.addCategory(Intent.CATEGORY_INFO);
            infos = GuestPackageManager.get().queryIntentActivities(intent, null, 0, userId);
        }
        if (infos == null || infos.isEmpty()) {
            return null;
        }
        // The copy keeps the action, category and package of whichever query matched; setClassName
        // then makes it explicit to the first match.
        Intent launchIntent = new Intent(intent);
        // setFlags replaces any existing flags; NEW_TASK lets the intent be started from a context
        // that is not an activity.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.setClassName(infos.get(0).activityInfo.packageName, infos.get(0).activityInfo.name);
        return launchIntent;
    }
}
