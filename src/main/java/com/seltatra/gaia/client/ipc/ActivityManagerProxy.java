/*
 * Client-side wrapper around a remote IGaiaActivityManager that it reaches through a
 * ServiceFetcher for the "activity" service. Most public methods forward their arguments and often
 * add the caller's virtual user id from GaiaUserHandle.myVuserId(). On a RemoteException they
 * return the fallback from ClientContext.handleRemoteException, or just log or print it when the
 * method returns nothing. A few methods declare RemoteException and let it reach the caller.
 * Alongside the remote calls, a token-keyed map of ActivityRecord objects is shared by
 * recordActivity, getActivityRecord, finishActivity, sendActivityResult and
 * finishActivityWithResult, and every access to it locks on the map itself.
 */
package com.seltatra.gaia.client.ipc;

import android.app.Activity;
import android.app.IServiceConnection;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.hook.secondary.ServiceConnectionDelegate;
import com.seltatra.gaia.helper.compat.ActivityResultHelper;
import com.seltatra.gaia.helper.utils.ComponentUtils;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.victims.android.app.ActivityN;
import com.seltatra.gaia.naked.victims.android.app.ActivityThreadN;
import com.seltatra.gaia.naked.victims.android.content.ContentProviderNativeN;
import com.seltatra.gaia.os.GaiaUserHandle;
import com.seltatra.gaia.os.ParceledListSliceG;
import com.seltatra.gaia.remote.BadgerInfo;
import com.seltatra.gaia.remote.GaiaTaskInfo;
import com.seltatra.gaia.remote.PendingResultData;
import com.seltatra.gaia.server.IGaiaActivityManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityManagerProxy {
    private static final String TAG = GaiaConstants.getTagForClass(ActivityManagerProxy.class);
    /**
     * Created once when the class loads; getInstance hands out this same object, so the
     * activityRecords map below is shared by every caller in the process.
     */
    private static final ActivityManagerProxy INSTANCE = new ActivityManagerProxy();

    /**
     * Maps an activity token to the local ActivityRecord made by recordActivity. Every read and
     * write in this class synchronizes on this map. Entries are removed only by finishActivity,
     * not by activityDestroyed. The 6 is only the initial capacity, and the map grows past it.
     */
    private final Map<IBinder, ActivityRecord> activityRecords = new HashMap<>(6);

    public static ActivityManagerProxy getInstance() {
        return INSTANCE;
    }

    /**
     * Every service call goes through this fetcher for the "activity" service, whose binder is
     * wrapped with IGaiaActivityManager.Stub.asInterface.
     */
    private ServiceFetcher<IGaiaActivityManager> serviceProxy =
            new ServiceFetcher<>("activity", IGaiaActivityManager.class,
                    new ServiceFetcher.ProxyFactory<IGaiaActivityManager>() {
                        @Override
                        public IGaiaActivityManager createProxy(IBinder binder) {
                            // Turns the raw binder of the "activity" service into a typed
                            // IGaiaActivityManager used by getService.
                            return IGaiaActivityManager.Stub.asInterface(binder);
                        }
                    });

    private IGaiaActivityManager getService() {
        return serviceProxy.get();
    }

    /**
     * Launch activity in remote server.
     */
    public int startActivity(
            Intent intent,
            ActivityInfo info,
            IBinder token,
            Bundle options,
            String resultWho,
            int requestCode,
            int VUserId) {
        try {
            return getService().startActivity(
                    intent,
                    info,
                    token,
                    options,
                    resultWho,
                    requestCode,
                    VUserId);
        } catch (RemoteException e) {
            // The fallback is cast to Integer and then unboxed to int, so handleRemoteException
            // must return an Integer here for the cast and unboxing to succeed.
            return (Integer) ClientContext.handleRemoteException(e);
        }
    }

    public int startActivities(
            Intent[] intents,
            String[] resolvedTypes,
            IBinder token,
            Bundle options,
            int VUserId) {

        try {
            return getService().startActivities(
                    intents,
                    resolvedTypes,
                    token,
                    options,
                    VUserId);
        } catch (RemoteException e) {
            return (Integer) ClientContext.handleRemoteException(e);
        }
    }

    /**
     * Resolves the intent for the given virtual user and launches it with no caller token, options
     * or resultWho, and request code 0. The result is -8 for a negative user id, -1 when nothing
     * resolves, and otherwise whatever startActivity returns.
     */
    public int startGuestActivity(Intent intent, int VUserId) {

        if (VUserId < 0) {
            // no valid guest user
            return -8;
        }
        // Resolution happens before the launch, because startActivity needs the target
        // ActivityInfo. For example, with VUserId 0 and an intent that no installed activity
        // matches, this yields null and the method returns -1.
        ActivityInfo targetAi = ClientContext.get().resolveActivityInfo(intent, VUserId);

        Logger.debug(TAG, "startGuestActivity ", targetAi);

        if (targetAi == null) {
            // intent could not be resolved
            return -1;
        }
        return startActivity(
                intent,
                targetAi,
                null,
                null,
                null,
                0,
                VUserId);
    }

    /**
     * Stores a fresh record holding only info under callerToken, then tells the server the
     * activity was created. The record is returned even if that remote call fails, since the
     * exception is only printed. Calling again with the same token replaces the earlier record. A
     * null callerToken is stored under HashMap's null key, but getActivityRecord returns null for
     * a null token, so such a record cannot be found through it.
     */
    public ActivityRecord recordActivity(String callingPackage,
                                         ComponentName caller,
                                         ComponentName targetComponentName,
                                         IBinder callerToken,
                                         ActivityInfo info,
                                         Intent targetIntent,
                                         String targetResolvedType,
                                         int targetRequestCode,
                                         int targetFlags, int VUserId
    ) {

        final ActivityRecord ar = new ActivityRecord();
        ar.info = info;
        // The record goes into the map before the remote call, so local lookups by token already
        // work even if activityCreated then throws.
        synchronized (activityRecords) {
            activityRecords.put(callerToken, ar);
        }
        try {
            getService().activityCreated(
                    callingPackage,
                    caller,
                    targetComponentName,
                    callerToken,
                    targetIntent,
                    targetResolvedType,
                    targetRequestCode,
                    targetFlags,
                    VUserId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ar;
    }

    public ActivityRecord getActivityRecord(IBinder token) {
        synchronized (activityRecords) {
            // A null token short-circuits to null without touching the map.
            return token == null ? null : activityRecords.get(token);
        }
    }

    /**
     * Reads the activity's mToken field and reports it to activityDestroyed for the current virtual
     * user.
     */
    public void activityDestroyed(Activity activity) {
        IBinder token = ActivityN.G.mToken.get(activity);
        try {
            // Only the server is told; the local ActivityRecord for this token stays in
            // activityRecords until finishActivity removes it.
            getService().activityDestroyed(GaiaUserHandle.myVuserId(), token);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void activityPaused(IBinder token) {
        try {
            getService().activityPaused(GaiaUserHandle.myVuserId(), token);
        } catch (RemoteException e) {
            // Unlike the void methods that call printStackTrace, a failure here goes through
            // Logger with this class's tag.
            Logger.logException(TAG, e);
        }
    }

    /**
     * The local record is dropped before the server is queried, so it is gone even if that query
     * fails. The return value is the server's hasActivityToken answer for the current virtual user.
     */
    public boolean finishActivity(IBinder token) {
        synchronized (activityRecords) {
            activityRecords.remove(token);
        }
        try {
            // A false answer means the server no longer knows this token for the current user. A
            // RemoteException gives the handleRemoteException fallback unboxed to boolean.
            return getService().hasActivityToken(GaiaUserHandle.myVuserId(), token);
        } catch (RemoteException e) {
            return (Boolean) ClientContext.handleRemoteException(e);
        }
    }

    public GaiaTaskInfo getTaskInfo(int taskId) {
        try {
            // No user id is passed here, unlike the token-based lookups below, so the task is
            // looked up by id alone.
            return getService().getTaskInfo(taskId);
        } catch (RemoteException e) {
            return (GaiaTaskInfo) ClientContext.handleRemoteException(e);
        }
    }

    public ComponentName getActivityComponent(IBinder token) {
        try {
            return getService().getActivityForToken(GaiaUserHandle.myVuserId(), token);
        } catch (RemoteException e) {
            return (ComponentName) ClientContext.handleRemoteException(e);
        }
    }

    public String getActivityPackageName(IBinder token) {
        try {
            return getService().getPackageForToken(GaiaUserHandle.myVuserId(), token);
        } catch (RemoteException e) {
            return (String) ClientContext.handleRemoteException(e);
        }
    }

    public String getActivityTaskAffinity(IBinder token) {
        try {
            return getService().getTaskAffinity(GaiaUserHandle.myVuserId(), token);
        } catch (RemoteException e) {
            return (String) ClientContext.handleRemoteException(e);
        }
    }

    public ComponentName getCallingActivity(IBinder token) {
        try {
            return getService().getCallingActivity(GaiaUserHandle.myVuserId(), token);
        } catch (RemoteException e) {
            return (ComponentName) ClientContext.handleRemoteException(e);
        }
    }

    public ComponentName startService(IInterface caller, Intent service, String resolvedType, int VUserId) {
        try {
            // The caller is sent as its binder, and a null caller is sent as null rather than
            // causing an exception.
            return getService().startService(caller != null ? caller.asBinder() : null, service, resolvedType, VUserId);
        } catch (RemoteException e) {
            return (ComponentName) ClientContext.handleRemoteException(e);
        }
    }

    public int stopService(IInterface caller, Intent service, String resolvedType) {
        try {
            // The user id comes from the current process's virtual user, whereas startService
            // takes it as an argument.
            return getService().stopService(caller != null ? caller.asBinder() : null, service, resolvedType, GaiaUserHandle.myVuserId());
        } catch (RemoteException e) {
            return (Integer) ClientContext.handleRemoteException(e);
        }
    }

    public boolean stopServiceToken(ComponentName service, IBinder token, int startId) {
        try {
            return getService().stopServiceToken(service, token, startId, GaiaUserHandle.myVuserId());
        } catch (RemoteException e) {
            return (Boolean) ClientContext.handleRemoteException(e);
        }
    }

    public void setServiceForeground(ComponentName service, IBinder token, int id, Notification notification, boolean removeNotification) {
        try {
            getService().setServiceForeground(service, token, id, notification, removeNotification, GaiaUserHandle.myVuserId());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int bindService(Context context, Intent service, ServiceConnection conn, int flags) {
        try {
            // The ServiceConnection is wrapped in an IServiceConnection delegate keyed by context,
            // conn and flags. unbindService later removes the same delegate with removeDelegate
            // and passes it to the server.
            IServiceConnection delegate = ServiceConnectionDelegate.getDelegate(context, conn, flags);
            // Token, client token and resolved type are sent as null and the user id as 0.
            // bindServiceToClient calls the same remote method with every argument supplied by its
            // caller.
            return getService().bindService(null, null, service, null, delegate, flags, 0);
        } catch (RemoteException e) {
            return (Integer) ClientContext.handleRemoteException(e);
        }
    }

    public boolean unbindService(Context context, ServiceConnection conn) {
        try {
            // The delegate is removed locally before the remote unbind. If the server call then
            // throws, the local mapping is already gone.
            IServiceConnection delegate = ServiceConnectionDelegate.removeDelegate(context, conn);
            return getService().unbindService(delegate, GaiaUserHandle.myVuserId());
        } catch (RemoteException e) {
            return (Boolean) ClientContext.handleRemoteException(e);
        }
    }

    public int bindServiceToClient(IBinder token, IBinder clientToken, Intent service, String resolvedType, IServiceConnection clientConnection, int serviceFlags, int VUserId) {
        try {
            // Shares the server's bindService entry point with bindService, but the caller
            // supplies the binding token, client token, resolved type, connection and user id
            // directly.
            return getService().bindService(token, clientToken, service, resolvedType, clientConnection, serviceFlags, VUserId);
        } catch (RemoteException e) {
            return (Integer) ClientContext.handleRemoteException(e);
        }
    }

    public boolean unbindServiceConnection(IServiceConnection clientConnection) {
        try {
            // Takes an IServiceConnection that already exists and does not touch the local
            // ServiceConnectionDelegate mapping, unlike unbindService.
            return getService().unbindService(clientConnection, GaiaUserHandle.myVuserId());
        } catch (RemoteException e) {
            return (Boolean) ClientContext.handleRemoteException(e);
        }
    }

    public void unbindFinished(IBinder token, Intent intent, boolean doRebind) {
        try {
            getService().unbindFinished(token, intent, doRebind, GaiaUserHandle.myVuserId());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void serviceDoneExecuting(IBinder token, int result, int type, int startId) {
        try {
            getService().serviceDoneExecuting(token, result, type, startId, GaiaUserHandle.myVuserId());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public IBinder peekService(Intent service, String resolvedType) {
        try {
            // Forwards the peek for the current virtual user. On a RemoteException the result is
            // the handleRemoteException fallback cast to IBinder.
            return getService().peekService(service, resolvedType, GaiaUserHandle.myVuserId());
        } catch (RemoteException e) {
            return (IBinder) ClientContext.handleRemoteException(e);
        }
    }

    public void publishServiceBinding(IBinder token, Intent intent, IBinder binder) {
        try {
            // Hands the service's binder to the server under the binding token and intent for the
            // current virtual user.
            getService().publishService(token, intent, binder, GaiaUserHandle.myVuserId());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public ParceledListSliceG getRecentTasks(int maxNum, int flags) {
        try {
            return getService().getRunningServices(maxNum, flags, GaiaUserHandle.myVuserId());
        } catch (RemoteException e) {
            return (ParceledListSliceG) ClientContext.handleRemoteException(e);
        }
    }

    public void processRestarted(String packageName, String processName, int VUserId) {
        try {
            // Reports the restart for the given user rather than the current one.
            getService().processRestarted(packageName, processName, VUserId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public String getPackageForPid(int pid) {
        try {
            return getService().getPackageForPid(pid);
        } catch (RemoteException e) {
            return (String) ClientContext.handleRemoteException(e);
        }
    }

    public String getProcessNameForPid(int pid) {
        try {
            return getService().getProcessNameForPid(pid);
        } catch (RemoteException e) {
            return (String) ClientContext.handleRemoteException(e);
        }
    }

    public boolean isPackageInstalled(String packageName) {
        try {
            return getService().isStubProcessName(packageName);
        } catch (RemoteException e) {
            return (Boolean) ClientContext.handleRemoteException(e);
        }
    }

    public void killProcess(String processName, int VUserId) {
        try {
            getService().killProcess(processName, VUserId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void forceStopPackage(String packageName, int VUserId) {
        try {
            getService().forceStopPackage(packageName, VUserId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void clearAll() {
        try {
            // Only the server's recent tasks are cleared; the local activityRecords map is left as
            // it is.
            getService().clearRecentTasks();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public List<String> getPackagesForPid(int pid) {
        try {
            return getService().getPackagesForPid(pid);
        } catch (RemoteException e) {
            // An unchecked cast: the fallback object is taken as a List of package names without
            // checking its element type.
            return (List<String>) ClientContext.handleRemoteException(e);
        }
    }

    public boolean isProcessRunning(int pid) {
        try {
            return getService().isProcessRunning(pid);
        } catch (RemoteException e) {
            return (Boolean) ClientContext.handleRemoteException(e);
        }
    }

    public int getUidForPid(int pid) {
        try {
            return getService().getUidForPid(pid);
        } catch (RemoteException e) {
            return (Integer) ClientContext.handleRemoteException(e);
        }
    }

    public ApplicationInfo getApplicationInfo(String processName, int VUserId) {
        try {
            // The lookup is by process name and the user passed in, not by package name.
            return getService().getApplicationInfo(processName, VUserId);
        } catch (RemoteException e) {
            return (ApplicationInfo) ClientContext.handleRemoteException(e);
        }
    }

    /**
     * Delivers an activity result with result code 0 and no data through the main thread's
     * sendActivityResult, reached through ActivityThreadN.G. Nothing happens when the token has no
     * record or the record's activity is still null. recordActivity leaves activity null, so a
     * record straight from it is skipped.
     */
    public void sendActivityResult(IBinder token, String resultWho, int requestCode) {
        ActivityRecord ar;
        synchronized (activityRecords) {
            ar = activityRecords.get(token);
        }
        if (ar != null && ar.activity != null) {
            // The main thread object comes from ClientContext and is the receiver of the
            // sendActivityResult call on the next line.
            Object activityThread = ClientContext.get().getMainThread();
            ActivityThreadN.G.sendActivityResult.call(activityThread, token, resultWho, requestCode, 0, null);
        }
    }

    /**
     * Unlike most methods here, a RemoteException propagates to the caller. The binder returned by
     * acquireProviderClient is turned into a provider interface through
     * ContentProviderNative.asInterface.
     */
    public IInterface getContentProvider(int VUserId, ProviderInfo targetProviderInfo) throws RemoteException {
        return ContentProviderNativeN.G.asInterface.call(getService().acquireProviderClient(VUserId, targetProviderInfo));
    }

    /**
     * This method and addPendingIntent let RemoteException reach the caller instead of using the
     * handleRemoteException fallback.
     */
    public String getOrCreatePendingIntent(int VUserId, int type, String packageName,
                                           String sourceToken, int intentFlags, Intent[] intents,
                                           String[] resolvedTypes, int requestCode) throws RemoteException {
        return getService()
                .getIntentSender(VUserId, type, packageName, sourceToken, intentFlags, intents, resolvedTypes, requestCode);
    }

    public void addPendingIntent(IBinder token, String creator, String uuid
    ) throws RemoteException {

        // This call has no handleRemoteException fallback, so a failure reaches the caller.
        getService().addPendingIntent(token, creator, uuid);
    }

    public void addPendingIntentSend(
            IBinder target, Intent fillInIntent, IBinder resultTo, String resultWho,
            int resultCode, int flagsMask, int flagsValues
    ) throws RemoteException {

        // This method also declares RemoteException and passes it to the caller unchanged, like
        // addPendingIntent.
        getService().addPendingIntentSend(target, fillInIntent, resultTo, resultWho, resultCode, flagsMask, flagsValues);
    }

    /**
     * Does nothing when no record exists for the token. Otherwise it reports the result of the
     * record's activity, resolved to its top-most parent, at most once.
     */
    public void finishActivityWithResult(IBinder token) {
        ActivityRecord ar = getActivityRecord(token);
        if (ar != null) {
            finishActivityWithResult(token, ar.activity);
        }
    }

    private void finishActivityWithResult(IBinder token, Activity activity) {

        Activity topActivity = activity;

        // walk up to the top-level parent activity
        Activity parent;
        // Follows mParent links up to the root. For example, if activity A has parent B and B has
        // parent C, topActivity ends as C, and C's result code and data are the ones reported.
        while (true) {
            parent = ActivityN.G.mParent.get(topActivity);
            if (parent != null) {
                topActivity = parent;
            } else {
                break;
            }
        }
        // mFinished stops a second report: once the result is sent, the flag is set, so calling
        // again for the same top activity does nothing.
        if (!ActivityN.G.mFinished.get(topActivity)) {
            ActivityResultHelper.finishActivity(token,
                    ActivityN.G.mResultCode.get(topActivity),
                    ActivityN.G.mResultData.get(topActivity)
            );
            // The flag is set only after finishActivity returns. If that call throws, mFinished
            // stays false and a later call will try again.
            ActivityN.G.mFinished.set(topActivity, true);
        }
    }

    public int checkPackagePermission(String packageName, String permission, int userId) {
        try {
            // The user id is passed through as given instead of being taken from
            // GaiaUserHandle.myVuserId().
            return getService().checkPermission(packageName, permission, userId);
        } catch (RemoteException e) {
            return (Integer) ClientContext.handleRemoteException(e);
        }
    }

    public void broadcastIntent(Intent intent, int userId) {
        // wrapBroadcastIntent maps the intent for the given user. A null result means nothing is
        // sent, and a non-null one is broadcast through the client's own context.
        Intent realIntent = ComponentUtils.wrapBroadcastIntent(intent, userId);
        if (realIntent != null) {
            ClientContext.get().getContext().sendBroadcast(realIntent);
        }
    }

    public boolean isServiceToken(IBinder token) {
        try {
            return getService().isServiceToken(token);
        } catch (RemoteException e) {
            return (Boolean) ClientContext.handleRemoteException(e);
        }
    }

    public void sendPendingResult(PendingResultData pr) {
        try {
            // The call returns nothing, so the value from handleRemoteException is discarded here
            // and in the other void methods that use it.
            getService().finishPendingResult(pr);
        } catch (RemoteException e) {
            ClientContext.handleRemoteException(e);
        }
    }

    public String getPackageForIntentSender(IBinder token) {
        try {
            return getService().getPackageForIntentSender(token);
        } catch (RemoteException e) {
            return (String) ClientContext.handleRemoteException(e);
        }
    }

    public int getUidForIntentSender(IBinder token) {
        try {
            return getService().getUidForIntentSender(token);
        } catch (RemoteException e) {
            return (Integer) ClientContext.handleRemoteException(e);
        }
    }

    public void setBadgeCount(BadgerInfo badgerInfo) {
        try {
            // The badge details are forwarded as the BadgerInfo object itself, through the
            // server's setBadgerInfo.
            getService().setBadgerInfo(badgerInfo);
        } catch (RemoteException e) {
            ClientContext.handleRemoteException(e);
        }
    }

    public void registerBadgerCallback(IBinder callback) {
        try {
            // The callback binder is handed to the server as is; no local reference to it is kept
            // here.
            getService().registerBadgerCallback(callback);
        } catch (RemoteException e) {
            ClientContext.handleRemoteException(e);
        }
    }

    public int getCurrentUserId() {
        try {
            // Asks the server for its current user id, which can differ from the per-process
            // GaiaUserHandle.myVuserId() used elsewhere in this class.
            return getService().getCurrentUserId();
        } catch (RemoteException e) {
            return (Integer) ClientContext.handleRemoteException(e);
        }
    }

    public void setCurrentUserId(int userId) {
        try {
            // Changes the server's current user, which affects later getCurrentUserId answers but
            // not the ids this class passes from GaiaUserHandle.myVuserId().
            getService().setCurrentUserId(userId);
        } catch (RemoteException e) {
            ClientContext.handleRemoteException(e);
        }
    }
}
