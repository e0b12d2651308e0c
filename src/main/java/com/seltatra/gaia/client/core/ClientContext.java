package com.seltatra.gaia.client.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Process;
import android.os.RemoteException;

import com.seltatra.gaia.apps.GuestAppRepository;
import com.seltatra.gaia.client.ipc.GuestPackageManager;
import com.seltatra.gaia.naked.victims.android.app.ActivityThreadN;

/**
 * The process's container context: who this process is (host UI and server, or a guest process
 * {@code <host>:guest<N>}), the host context and package manager, and the virtual lookups the
 * client side needs. One object per process.
 */
public class ClientContext {

    private static final ClientContext sInstance = new ClientContext();

    private Context mContext;
    private String mProcessName;

    public static ClientContext get() {
        return sInstance;
    }

    public static ClientContext getInstance() {
        return sInstance;
    }

    /** Set once at the process start (ServerEnvironment.install). */
    public void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return mContext;
    }

    public Context getHostContext() {
        return mContext;
    }

    public String getHostPackageName() {
        return mContext.getPackageName();
    }

    public String getHostPkg() {
        return getHostPackageName();
    }

    public PackageManager getPackageManager() {
        return mContext.getPackageManager();
    }

    public PackageManager getHostPackageManager() {
        return mContext.getPackageManager();
    }

    public Object getMainThread() {
        return ActivityThreadN.G.currentActivityThread.call();
    }

    public String getProcessName() {
        if (mProcessName == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mProcessName = Application.getProcessName();
            } else {
                ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) {
                        mProcessName = info.processName;
                    }
                }
            }
            if (mProcessName == null) {
                mProcessName = getHostPackageName();
            }
        }
        return mProcessName;
    }

    /** A guest process is one of the stub processes {@code <host>:guest<N>}. */
    public boolean isGuestProcess() {
        return getProcessName().startsWith(getHostPackageName() + ":guest");
    }

    /**
     * The container server runs in the host's main process; every other process reaches it over
     * binder, the server's own process uses its local objects.
     */
    public boolean isConnectServerEnabled() {
        return !getHostPackageName().equals(getProcessName());
    }

    public boolean isInstalledInHost(String packageName) {
        try {
            return getHostPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A guest that depends on the system runs from the device's own copy, so that copy must be installed. */
    public boolean isSystemAppInstalled(String packageName) {
        return isInstalledInHost(packageName);
    }

    /** Installed on the device, or installed in the container. */
    public boolean isPackageInstalled(String packageName) {
        return isInstalledInHost(packageName)
                || GuestAppRepository.getInstance().getGuestAppInfo(packageName, 0) != null;
    }

    /** Resolves against the container's virtual package manager. */
    public ActivityInfo resolveActivityInfo(Intent intent, int userId) {
        ComponentName component = intent.getComponent();
        if (component != null) {
            return GuestPackageManager.get().getActivityInfo(component, 0, userId);
        }
        ResolveInfo resolveInfo = GuestPackageManager.get().resolveIntent(intent,
                intent.resolveTypeIfNeeded(mContext.getContentResolver()), 0, userId);
        return resolveInfo != null ? resolveInfo.activityInfo : null;
    }

    /** The container server is gone; no caller has a fallback, so the call fails. */
    public static Object handleRemoteException(RemoteException e) {
        throw new RuntimeException("container server died", e);
    }
}
