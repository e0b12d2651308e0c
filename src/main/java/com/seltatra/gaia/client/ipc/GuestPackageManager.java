/*
 * Forwards package queries to the container's package service: application, package and activity
 * info, and intent resolution. The service is fetched through a ServiceFetcher under the name
 * "package" and wrapped with the AIDL asInterface. Each query asks the fetcher again, so a
 * replaced or dead binder is picked up. On a RemoteException, the value returned by
 * ClientContext.handleRemoteException is cast to the method's result type and returned.
 */
package com.seltatra.gaia.client.ipc;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.server.IGaiaPackageManager;

import java.util.List;

/**
 * Client face of the container's virtual package manager, published by the server as "package".
 */
public class GuestPackageManager {

    /**
     * The single shared instance; get and getInstance both return it.
     */
    private static final GuestPackageManager sInstance = new GuestPackageManager();

    /**
     * The fetcher caches the wrapped interface and calls this factory again only when the binder
     * changes or dies.
     */
    private final ServiceFetcher<IGaiaPackageManager> packageService = new ServiceFetcher<>("package",
            IGaiaPackageManager.class, new ServiceFetcher.ProxyFactory<IGaiaPackageManager>() {
        @Override
        public IGaiaPackageManager createProxy(IBinder binder) {
            return IGaiaPackageManager.Stub.asInterface(binder);
        }
    });

    public static GuestPackageManager get() {
        return sInstance;
    }

    public static GuestPackageManager getInstance() {
        return sInstance;
    }

    private IGaiaPackageManager getService() {
        return packageService.get();
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) {
        try {
            return getService().getApplicationInfo(packageName, flags, userId);
        } catch (RemoteException e) {
            // Whatever handleRemoteException returns becomes the result here, so it must be null
            // or an ApplicationInfo for the cast to succeed.
            return (ApplicationInfo) ClientContext.handleRemoteException(e);
        }
    }

    public PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        try {
            return getService().getPackageInfo(packageName, flags, userId);
        } catch (RemoteException e) {
            return (PackageInfo) ClientContext.handleRemoteException(e);
        }
    }

    public ActivityInfo getActivityInfo(ComponentName component, int flags, int userId) {
        try {
            return getService().getActivityInfo(component, flags, userId);
        } catch (RemoteException e) {
            return (ActivityInfo) ClientContext.handleRemoteException(e);
        }
    }

    public ResolveInfo resolveIntent(Intent intent, String resolvedType, int flags, int userId) {
        try {
            return getService().resolveIntent(intent, resolvedType, flags, userId);
        } catch (RemoteException e) {
            return (ResolveInfo) ClientContext.handleRemoteException(e);
        }
    }

    public List<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flags, int userId) {
        try {
            return getService().queryIntentActivities(intent, resolvedType, flags, userId);
        } catch (RemoteException e) {
            // The cast to List<ResolveInfo> is unchecked, so the element type is not verified at
            // this point.
            return (List<ResolveInfo>) ClientContext.handleRemoteException(e);
        }
    }

    /** The service an intent starts or binds in the container, or null. */
    public ServiceInfo resolveService(Intent intent, int userId) {
        try {
            // Uses the intent's own MIME type as the resolved type and always passes 0 as flags.
            // Only serviceInfo is taken from the match, and the result is null when nothing
            // resolves.
            ResolveInfo resolveInfo = getService().resolveService(intent, intent.getType(), 0, userId);
            return resolveInfo != null ? resolveInfo.serviceInfo : null;
        } catch (RemoteException e) {
            return (ServiceInfo) ClientContext.handleRemoteException(e);
        }
    }
}
