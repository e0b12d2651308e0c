/*
 * Acts as the activity manager for guest apps that run inside host stub processes, answering the
 * IGaiaActivityManager binder calls for activities, services, content providers, pending intents,
 * broadcasts and badge counts. Activity work is handed to ActivityDispatcher, pending-intent
 * records to RecordRegistry, and process and service records go to the shared
 * ServiceRecordRegistry singleton. A guest process is started by calling the stub content provider
 * whose authority comes from a vpid, and the client binder it returns is attached under a death
 * link, so the records are purged when that process dies. Service, activity-start and
 * process-start paths synchronize on this instance. install must run before getInstance returns a
 * usable object.
 */
package com.seltatra.gaia.server.internal;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.IServiceConnection;
import android.app.IStopUserCallback;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.PerformanceTimer;
import com.seltatra.gaia.client.IBadgerCallback;
import com.seltatra.gaia.client.IGuestAppThread;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.intent.IntentFilterHelper;
import com.seltatra.gaia.client.ipc.GuestNotificationManager;
import com.seltatra.gaia.client.ipc.GuestPackageManager;
import com.seltatra.gaia.client.ipc.ProviderCaller;
import com.seltatra.gaia.helper.compat.BinderUtils;
import com.seltatra.gaia.helper.compat.BundleUtils;
import com.seltatra.gaia.helper.compat.NativeLibInstaller;
import com.seltatra.gaia.helper.compat.ServiceScheduler;
import com.seltatra.gaia.helper.utils.ComponentUtils;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.victims.android.app.IServiceConnectionN;
import com.seltatra.gaia.naked.victims.android.content.pm.ApplicationInfoN;
import com.seltatra.gaia.os.GaiaCallerIdentity;
import com.seltatra.gaia.os.GaiaUserHandle;
import com.seltatra.gaia.os.ParceledListSliceG;
import com.seltatra.gaia.install.PackageManagerServiceImpl;
import com.seltatra.gaia.remote.BadgerInfo;
import com.seltatra.gaia.remote.GaiaTaskInfo;
import com.seltatra.gaia.remote.PendingResultData;
import com.seltatra.gaia.server.IGaiaActivityManager;
import com.seltatra.gaia.server.ConnectionChecker;
import com.seltatra.gaia.server.ServiceConnectionInfo;
import com.seltatra.gaia.server.pm.PackageManagerService;
import com.seltatra.gaia.server.pm.PackageSettingsManager;
import com.seltatra.gaia.server.pm.PackageSettingG;
import com.seltatra.gaia.server.pm.PackageCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * @description 主要负责启动Guest服务，管理Service和ActivityThread的中转管理
 */
@SuppressLint("NewApi")
public class GuestActivityManager extends IGaiaActivityManager.Stub {
    private static final String TAG = GaiaConstants.getTagForClass(GuestActivityManager.class);
    private static final boolean DEBUG = false;

    // Stub processes of the 64-bit helper package carry its name as prefix.
    private static final String HELPER_PACKAGE = GaiaConstants.HELPER_PACKAGE;

    /**
     * Holds the instance published by init; getInstance returns null until install has run, and
     * startProcessLocked reads its free-stub count through it.
     */
    private static final AtomicReference<GuestActivityManager> sInstance = new AtomicReference<>();
    /**
     * Receives this manager so the dispatcher can reach back into it; every activity start,
     * lifecycle event and token query in this class is forwarded here.
     */
    private final ActivityDispatcher mActivityDispatcher = new ActivityDispatcher(this);

    /**
     * Shared registry holding both the guest ProcessRecords and the ServiceRecords, looked up by
     * pid, by process name and user, by package, or by service connection.
     */
    private final ServiceRecordRegistry mProcessManager = ServiceRecordRegistry.getInstance();

    /**
     * Maps uuids and binder tokens to IntentKey pending-intent records and to the send parameters
     * stored for each one.
     */
    private final RecordRegistry mPendingIntentManager = new RecordRegistry();
    private ActivityManager mActivityManager;
    private NotificationManager mNotificationManager;
    private PackageCache mPackageCache;
    private PackageSettingsManager mPackageSettingsManager;

    /**
     * Badge state keyed by package name; guarded by its own monitor, not by this manager's lock.
     */
    private HashMap<String, BadgerInfo> mBadgerInfos;
    /**
     * Only one callback is kept; a later registration replaces the earlier one.
     */
    private IBadgerCallback mBadgerCallback = null;
    /**
     * Plain field read by getCurrentUserId, starting at 0 until setCurrentUserId stores another
     * value.
     */
    private int mUserId = 0;

    /**
     * System services come from the ClientContext context, so ClientContext must already be set up
     * when the manager is constructed.
     */
    public GuestActivityManager() {
        mActivityManager = (ActivityManager) ClientContext.get().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        mNotificationManager = (NotificationManager) ClientContext
                .get()
                .getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mPackageCache = PackageCache.getInstance();
        mPackageSettingsManager = PackageSettingsManager.getInstance();
        mBadgerInfos = new HashMap<>();
    }

    public static GuestActivityManager getInstance() {
        return sInstance.get();
    }

    public static void install(Context context) {
        new GuestActivityManager().init(context);
    }

    private void init(Context context) {
        // The instance is published before the server environment is installed, so getInstance
        // returns it from this point on.
        sInstance.set(this);
        ServerEnvironment.install(context);
    }

    /**
     * 根据传入的intent statService的解析类
     */
    private static ServiceInfo resolveServiceInfo(Intent service, int userId) {
        // A null intent, or one that matches no service for this user in the guest package
        // manager, yields null; every service entry point treats that null as "nothing to do".
        if (service != null) {

            ServiceInfo serviceInfo = GuestPackageManager.getInstance().resolveService(service, userId);
            if (serviceInfo != null) {
                return serviceInfo;
            }
        }
        return null;
    }

    /**
     * 启动ActivityRecord的地方
     *
     * @param guestIntent 虚拟用户启动Activity的Intent
     * @param info        启动的Activity信息
     * @param resultTo    The IBinder for the Activity
     * @param options     Addition options.
     * @param resultWho   result receiver id
     * @param requestCode request code
     */
    @Override
    public int startActivity(Intent guestIntent, ActivityInfo info,
                             IBinder resultTo, Bundle options, String resultWho, int requestCode, int userId) {

        // Serialized with the service and process paths that also lock this instance.
        synchronized (this) {

            Logger.verbose(TAG, "startGuestActivity: intent=%s, info=%s, requestCode=%s, resultWho=%s, resultTo=%s, options=%s, userId=%s",
                    guestIntent, info, requestCode, resultWho, resultTo, options, userId);
            Logger.trace(TAG, "startGuestActivity  ===========================");

            return mActivityDispatcher.startActivity(userId, guestIntent, info, resultTo, options, resultWho, requestCode);
        }
    }

    /**
     * 启动ActivityRecord
     * 同上的startGuestActivity函数差不多，只是启动多个Activity
     */
    @Override
    public int startActivities(Intent[] intents, String[] resolvedTypes, IBinder token, Bundle options, int userId) {
        // Every intent is resolved before anything is dispatched, so one unresolvable intent
        // aborts the whole batch with -1; with three intents and a failing second one, no activity
        // is started at all.
        synchronized (this) {
            Logger.info(TAG, "startGuestActivities: " + intents.length);
            ActivityInfo[] activityInfos = new ActivityInfo[intents.length];
            for (int i = 0; i < intents.length; ++i) {
                ActivityInfo info = ClientContext.get().resolveActivityInfo(intents[i], userId);
                if (info == null) {
                    return -1;
                }
                activityInfos[i] = info;
            }
            return mActivityDispatcher.startActivities(userId, intents, activityInfos, resolvedTypes, token, options);
        }
    }

    /**
     * Returns the name stored when the token was attached through addPendingIntent; a token that
     * was never attached, or was removed by unregisterToken, gives null.
     */
    @Override
    public String getPackageForIntentSender(IBinder token) {
        IntentKey key = mPendingIntentManager.getRecordByBinder(token);
        if (key != null) {
            return key.getName();
        }
        return null;
    }

    /**
     * Resolves the record's stored name to a uid through the package manager with flags 0; an
     * unknown token gives -1.
     */
    @Override
    public int getUidForIntentSender(IBinder token) {
        IntentKey key = mPendingIntentManager.getRecordByBinder(token);
        if (key != null) {
            return PackageManagerService.getInstance().getPackageUid(key.getName(), 0);
        }
        return -1;

    }

    /**
     * 创建或查找对应的PendingIntent记录
     *
     * @param requestCode 启动的requestCode
     * @return 记录的uuid
     */
    @Override
    public String getIntentSender(int userId, int type, String packageName,
                                         String sourceToken, int intentFlags, Intent[] intents, String[] resolvedTypes, int requestCode) {
        // First step of the pending-intent sequence: the returned uuid is later passed to
        // addPendingIntent to attach a binder, and the send parameters are stored by
        // addPendingIntentSend under that binder.
        IntentKey key = mPendingIntentManager.getOrCreateRecord(userId, type, packageName,
                sourceToken, intentFlags, intents,
                resolvedTypes, requestCode);
        return key.getUuid();
    }

    /**
     * 把Binder关联到对应uuid的PendingIntent记录
     */
    @Override
    public void addPendingIntent(IBinder pendingResultToken, String name, String uuid) {
        Logger.verbose(TAG, "addPendingIntent: uuid=%s, creator=%s, binder=%s", uuid, name, pendingResultToken);
        // After this call the binder can be used to find the record by getPackageForIntentSender,
        // getUidForIntentSender and findServiceRecord.
        mPendingIntentManager.attachBinder(uuid, name, pendingResultToken);
    }

    /**
     * 记录PendingIntent的发送参数
     *
     * @param target      PendingIntent记录对应的Binder
     * @param intent      fill-in Intent
     * @param resultTo    结果接收者的Binder
     * @param resultWho   result receiver id
     * @param resultCode  resultCode
     * @param flagsMask   flag mask
     * @param flagsValues flag values
     */
    @Override
    public void addPendingIntentSend(IBinder target, Intent intent, IBinder resultTo,
                                String resultWho, int resultCode, int flagsMask, int flagsValues) {
        Logger.verbose(TAG,
                "addPendingIntentSend: binder=%s, fillIntent=%s, resultTo=%s, resultWho=%s, resultCode=%s, " +
                        "flagsMask=%s, flagsValues=%s",
                target, intent, resultTo, resultWho, resultCode, flagsMask, flagsValues
        );
        // Send parameters are stored against the target binder and read back by
        // findPendingIntentSend, or by uuid through findPendingIntentByUuid.
        mPendingIntentManager.putResult(target, intent, resultTo,
                resultWho, resultCode,
                flagsMask, flagsValues
        );
    }

    /**
     * 返回对应Binder的PendingIntent记录
     */
    public IntentKey findServiceRecord(IBinder token) {
        // Returns the pending-intent record attached to the binder, not a ServiceRecord, despite
        // the method name.
        return mPendingIntentManager.getRecordByBinder(token);
    }

    /**
     * 获得对应 IBinder Token的IntentSender
     */
    public IntentKey.KeyInfo findPendingIntentSend(IBinder token) {
        return mPendingIntentManager.getResult(token);
    }

    /**
     * 获得对应UUID的 IntentSender
     */
    public IntentKey.KeyInfo findPendingIntentByUuid(String uuid) {
        Logger.debug(TAG, "getPendingIntentSend by uuid=%s", uuid);
        return mPendingIntentManager.getResultByUuid(uuid);
    }

    /**
     * 释放资源的Binder
     */
    @Override
    public void unregisterToken(IBinder token) {
        // After removal, every binder-based lookup for this token returns null.
        mPendingIntentManager.removeBinder(token);
    }

    /**
     * 执行指令操作
     */
    @Override
    public void activityCreated(String callerPkg, ComponentName className, ComponentName profileFile, IBinder target, Intent arguments,
                                     String resultWho, int flags, int userId, int requestCode) {

        // The caller is identified only by Binder.getCallingPid; a pid that attachClient never
        // registered makes the call a silent no-op.
        int callingPid = Binder.getCallingPid();
        ProcessRecord processRecord = mProcessManager.getProcessByPid(callingPid);
        if (processRecord == null) {
            return;
        }
        mActivityDispatcher.activityCreated(processRecord, callerPkg, className, profileFile, target, arguments, resultWho, flags, userId, requestCode);
    }

    @Override
    public void activityDestroyed(int userId, IBinder token) {
        mActivityDispatcher.activityDestroyed(userId, token);
    }

    @Override
    public void activityPaused(int userId, IBinder token) {
        mActivityDispatcher.activityPaused(userId, token);

    }

    @Override
    public boolean hasActivityToken(int userId, IBinder token) {

        // True when the dispatcher has an activity record for this token under the given user.
        return mActivityDispatcher.getActivityToken(userId, token) != null;

    }

    @Override
    public GaiaTaskInfo getTaskInfo(int taskId) {

        return mActivityDispatcher.getTaskInfo(taskId);

    }

    @Override
    public String getTaskAffinity(int userId, IBinder token) {

        return mActivityDispatcher.getTaskAffinity(userId, token);
    }

    @Override
    public ComponentName getCallingActivity(int userId, IBinder token) {
        return mActivityDispatcher.getCallingActivity(userId, token);
    }

    @Override
    public IBinder acquireProviderClient(int userId, ProviderInfo providerInfo) {
        // providerInfo must be non-null, because its name is read before any check.
        Logger.info(TAG, "acquireProviderClient " + providerInfo.name);

        // 1. find the caller ProcessRecord

        final int callingPid = GaiaCallerIdentity.getCallingPid();

        // Only processes registered through attachClient may acquire providers; any other caller
        // gets a SecurityException.
        ProcessRecord callerRecord = mProcessManager
                .getProcessByPid(callingPid);

        if (callerRecord == null) {
            Logger.info(TAG, "acquireProviderClient who you are");
            throw new SecurityException("Who are you?");
        }

        // 2. create or found the ProcessRecord for ContentProvider

        ProcessRecord processRecord = null;
        String processName = providerInfo.processName;
        // Which users is in, we just start this process
        synchronized (this) {
            // Reuses a live process with the provider's process name for this user, or starts a
            // new one in a free stub; only this step holds the lock.
            processRecord = startProcessLocked(processName, userId,
                    providerInfo.packageName);
        }

        // The provider is published only when the process's client binder still answers, because
        // the process may have died between start and this check.
        if (processRecord != null
                && ConnectionChecker
                .isConnectionAlive(processRecord.client)) {
            Logger.info(TAG, "acquireProviderClient call guest");
            // 3. bring up the ContentProvider

            IBinder providerBinder;

            try {
                // Remote call that asks the provider's guest process to bring up the provider and
                // return its binder; it runs outside the lock, so a slow guest does not block
                // other manager calls.
                providerBinder = processRecord.client
                        .publishProvider(providerInfo);

                Logger.info(TAG, "acquireProviderClient " + providerBinder);
                Logger.trace(TAG, "acquireProviderClient  return to guest \uff08", providerBinder,
                        ") from another guest:");

                return providerBinder;

            } catch (RemoteException e) {
                Logger.trace(TAG, e);
                // A failed remote call is logged and reported to the caller as a null provider
                // binder.
                return null;
            }
        }
        Logger.info(TAG, "acquireProviderClient process dead so quickly or start process unsuccessful return null");
        return null;
    }

    @Override
    public ComponentName getActivityForToken(int userId, IBinder token) {
        return mActivityDispatcher.getActivityForToken(userId, token);
    }

    @Override
    public String getPackageForToken(int userId, IBinder token) {
        return mActivityDispatcher.getPackageForToken(userId, token);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        try {
            // Any failure is printed and then rethrown unchanged, so the Binder framework still
            // sees and reports the exception as it would without this override.
            return super.onTransact(code, data, reply, flags);
        } catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
    }

    /**
     * 启动Guest Service
     *
     * @param caller           calling application thread
     * @param service          we are bring up the service
     * @param resolvedType     MIME of service
     * @param userId           vuid
     * @return component of the Guest service, or null
     */
    @Override
    public ComponentName startService(IBinder caller, Intent service,
                                      String resolvedType, int userId) {
        // Starts the service with scheduleArgs true so onStartCommand is delivered; returns the
        // component name, or null when the intent does not resolve or no process could be started.
        synchronized (this) {
            Logger.verbose(TAG, "startGuestService synchronized startservice start: %s",
                    service);
            ComponentName name = startServiceCommon(service, true, userId);
            Logger.verbose(TAG, "startGuestService synchronized startservice done: %s",
                    service);
            return name;
        }

    }

    /**
     * Caller must hold this manager's lock: startService and bindService both call it inside
     * synchronized blocks. It ensures a live process, finds or creates the ServiceRecord and
     * optionally schedules a start command.
     */
    private ComponentName startServiceCommon(Intent service,
                                             boolean scheduleArgs, int userId) {
        ServiceInfo serviceInfo = resolveServiceInfo(service, userId);
        if (serviceInfo == null) {
            Logger.info(TAG,
                    "startServiceCommon serviceInfo not resolved for intent: %s",
                    service);
            return null;

        }

        Logger.verbose(TAG, "startServiceCommon resolved serviceInfo: %s", serviceInfo);

        // 1. bring up the Guest service's process
        ProcessRecord processRecord = startProcessLocked(ComponentUtils.getProcessName(serviceInfo), userId,
                serviceInfo.packageName);

        Logger.trace(TAG, "startServiceCommon start service:", serviceInfo, " process:",
                processRecord);

        // A missing record, a null thread or a dead thread binder all abort with null, so nothing
        // is recorded for a service whose process is not reachable.
        if (processRecord == null || processRecord.thread == null
                || !ConnectionChecker.isConnectionAlive(processRecord.thread)) {
            Logger.error(TAG,
                    "startServiceCommon unable to start new process for: %s",
                    serviceInfo);
            return null;
        }

        // 2. find or create the ServiceRecord
        IInterface thread = processRecord.thread;
        // Stale bindings are pruned before looking up an existing record for this user and
        // ServiceInfo.
        mProcessManager.pruneDeadBindings();
        ServiceRecord serviceRecord = mProcessManager.findRecord(userId,
                serviceInfo);
        Logger.debug(TAG, "startServiceCommon resolved serviceRecord: %s", serviceRecord);
        // A new record carries startId 0 and the elapsed realtime as activeSince, and the record
        // itself is passed as the token for the create call, which is why later callbacks can cast
        // their token back to ServiceRecord.
        if (serviceRecord == null) {
            // create and schedule called onCreate()
            Logger.info(TAG, "startServiceCommon Create New Service with Old process");
            serviceRecord = new ServiceRecord();

            serviceRecord.startId = 0;
            // 用android.os.SystemClock.elapsedRealtime()方法就是从开机到现在的时间
            serviceRecord.activeSince = SystemClock.elapsedRealtime();

            serviceRecord.process = processRecord;

            serviceRecord.serviceInfo = serviceInfo;

            try {
                if (thread != null && ConnectionChecker.isConnectionAlive(thread)) {
                    ServiceScheduler.scheduleCreateService(thread,
                            serviceRecord, serviceRecord.serviceInfo, 0);
                }
            } catch (RemoteException e) {
                Logger.error(TAG, "startServiceCommon Create New", e);
            }

            // The record is registered even when scheduling the create failed with a
            // RemoteException.
            mProcessManager.addRecord(serviceRecord);
        }

        // bring up this guest service
        serviceRecord.lastActivityTime = SystemClock.uptimeMillis();

        // 3. schedule start
        if (scheduleArgs) {
            // started is what keeps stopServiceCommon from ending the service when the last bound
            // connection leaves; only a real stop clears it.
            Logger.trace(TAG, "startServiceCommon scheduleArgs ", serviceInfo);

            serviceRecord.started = true;
            // Each start bumps startId before delivery: the third startService delivers startId 3,
            // so a stopServiceToken carrying 2 no longer matches and leaves the service running.
            ++serviceRecord.startId;
            Logger.debug(TAG,
                    "startServiceCommon call scheduleServiceArgs with r.startId: %d",
                    serviceRecord.startId);

            // Apps targeting an SDK older than Eclair get the old-style start semantics; a null
            // applicationInfo counts as new style.
            boolean oldStyle = serviceInfo.applicationInfo != null
                    && serviceInfo.applicationInfo.targetSdkVersion < android.os.Build.VERSION_CODES.ECLAIR;
            try {

                if (thread != null && ConnectionChecker.isConnectionAlive(thread)) {
                    ServiceScheduler.scheduleServiceArgs(thread,
                            serviceRecord, oldStyle, serviceRecord.startId, 0,
                            service);
                }
            } catch (RemoteException e) {
                Logger.error(TAG, "startServiceCommon Schedule", e);
            }
        }

        // The component is returned even if a scheduling call failed, because those failures are
        // only logged.
        return ComponentUtils.toComponentName(serviceInfo);
    }

    @Override
    public int stopService(IBinder caller, Intent service,
                                String resolvedType, int userId) {

        synchronized (this) {
            // Returns 0 when the intent does not resolve or no record exists, and 1 otherwise,
            // including when stopServiceCommon keeps the service alive because connections remain.
            ServiceInfo serviceInfo = resolveServiceInfo(service, userId);
            if (serviceInfo == null) {
                Logger.info(TAG,
                        "stopGuestService serviceInfo not resolved for intent: %s",
                        service);
                return 0;
            }
            ServiceRecord serviceRecord = mProcessManager.findRecord(userId,
                    serviceInfo);
            Logger.verbose(TAG, "stopGuestService resolved serviceInfo: %s", serviceInfo);
            if (serviceRecord == null) {
                return 0;
            }
            ComponentName name = ComponentUtils.toComponentName(serviceInfo);

            stopServiceCommon(serviceRecord, name, true);

            return 1;
        }
    }

    private ServiceRecord toServiceRecord(IBinder token) {
        // Service tokens are ServiceRecord objects created in this process, so a local instance
        // check identifies them; any other binder yields null.
        return (token instanceof ServiceRecord) ? (ServiceRecord) token
                : null;
    }

    @Override
    public boolean stopServiceToken(ComponentName name, IBinder token,
                                    int startId, int userId) {
        synchronized (this) {
            ServiceRecord serviceRecord = toServiceRecord(token);
            // The stop applies only for the latest startId or the wildcard -1; with startId at 4,
            // a request carrying 3 returns false and changes nothing.
            if (serviceRecord != null
                    && (serviceRecord.startId == startId || -1 == startId)) {
                return stopServiceCommon(serviceRecord, name, true);

            }
            return false;
        }
    }

    /**
     * A real stop first clears started. If the record's process is gone the service is torn down
     * regardless; otherwise it survives while started or while any connection is still counted.
     * Returns true only when the stop was scheduled and the record removed.
     */
    private boolean stopServiceCommon(ServiceRecord serviceRecord,
                                      ComponentName name, boolean realStop) {
        if (realStop) {
            serviceRecord.started = false;
        }

        if (!mProcessManager.isRecordAlive(serviceRecord)) {
            Logger.trace(TAG, "service's process has stop, termite", " serviceRecord:",
                    serviceRecord, " ComponetName:", name, " realStop:",
                    realStop);

        } else if (serviceRecord.started)
            return false;

          else if ((serviceRecord.getConnectionCount() > 0)) {
            return false;

        }
        Logger.verbose(TAG, "stopServiceCommon stop for serviceRecord: %s", serviceRecord);
        try {
            // A RemoteException here is only logged; the record is removed anyway, so the registry
            // never keeps a service that was asked to stop.
            ServiceScheduler.scheduleStopService(serviceRecord.process.thread,
                    serviceRecord);
        } catch (RemoteException e) {
            Logger.error(TAG, "stopServiceCommon scheduleStopService exception: ", e);
        }
        mProcessManager.removeRecord(serviceRecord);
        return true;
    }

    @Override
    public int bindService(IBinder caller, IBinder token, Intent service,
                           String resolvedType, IServiceConnection connection, int flags, int userId) {
        // Returns 1 once the connection is recorded and 0 when the service cannot be resolved,
        // created or reached.
        Logger.verbose(TAG, "bindGuestService: %s", service);
        mProcessManager.pruneDeadBindings();
        synchronized (this) {

            ServiceInfo serviceInfo = resolveServiceInfo(service, userId);
            if (serviceInfo == null) {
                Logger.info(TAG,
                        "bindGuestService serviceInfo not resolved for intent: %s",
                        service);
                return 0;
            }
            Logger.verbose(TAG, "bindGuestService resolved serviceInfo: %s", serviceInfo);
            ServiceRecord serviceRecord = mProcessManager.findRecord(userId,
                    serviceInfo);
            boolean serviceNotFound = serviceRecord == null;
            // Only BIND_AUTO_CREATE creates a missing service, and it does so with scheduleArgs
            // false, so onCreate runs without a start command and started stays false; the service
            // can then end once its last connection unbinds.
            if (serviceNotFound
                    && ((flags & Context.BIND_AUTO_CREATE) != 0)) {

                // start it
                startServiceCommon(service, false, userId);
                mProcessManager.pruneDeadBindings();
                // startServiceCommon returns a component, not the record, so the registry is
                // searched again to get the new ServiceRecord.
                serviceRecord = mProcessManager.findRecord(userId,
                        serviceInfo);
            }

            Logger.debug(TAG, "bindGuestService resolved serviceRecord: %s",
                    serviceRecord);
            // Without a record whose process thread is alive there is nobody to bind to, so the
            // call fails with 0.
            if (serviceRecord == null
                    || serviceRecord.process == null
                    || serviceRecord.process.thread == null
                    || !ConnectionChecker
                    .isConnectionAlive(serviceRecord.process.thread)) {
                Logger.warn(TAG, "bindGuestService can not start service or found ServiceRecord");
                return 0;
            }
            ServiceRecord.Binding binding = serviceRecord.findBinding(service);
            // With no binding or a dead service binder, a fresh bind is scheduled; the connection
            // is told about the binder later, when the service reports it through publishService.
            if (binding == null || binding.binder == null
                    || !binding.binder.isBinderAlive()) {
                try {
                    if (serviceRecord.process.thread == null || !ConnectionChecker
                            .isConnectionAlive(serviceRecord.process.thread)) {
                        return 0;
                    }
                    ServiceScheduler.scheduleBindService(serviceRecord.process.thread, serviceRecord, service, false, 0);
                } catch (RemoteException e) {
                    Logger.error(TAG, "bindGuestService scheduleBindService exception: ", e);
                    return 0;
                }
            } else {
                // bound is set from the restart flag in unbindFinished, so a service that asked
                // for rebind gets a rebind request before the existing binder is handed out.
                if (binding.bound) {
                    try {
                        ServiceScheduler.scheduleBindService(serviceRecord.process.thread, serviceRecord, service, true, 0);
                    } catch (RemoteException e) {
                        Logger.error(TAG, "bindGuestService scheduleBindService rebind exception: ", e);

                    }
                }
                // An already published binder is delivered to the new connection at once instead
                // of waiting for publishService.
                connectService(connection, new ComponentName(serviceRecord.serviceInfo.packageName, serviceRecord.serviceInfo.name), binding, false);

            }
            serviceRecord.lastActivityTime = SystemClock.uptimeMillis();
            // The connection is added while the lock is still held; publishService also locks this
            // instance, so it cannot walk the binding's connections before this one is present.
            serviceRecord.addConnection(service, connection);
            return 1;
        }
    }

    @Override
    public boolean unbindService(final IServiceConnection connection, int flags) {
        synchronized (this) {
            // The owning record is found from the connection alone; an unknown connection or an
            // unreachable process returns false.
            mProcessManager.pruneDeadBindings();
            ServiceRecord serviceRecord = mProcessManager
                    .findRecordByConnection(connection);
            if (serviceRecord == null || serviceRecord.process == null
                    || serviceRecord.process.thread == null
                    || !ConnectionChecker
                    .isConnectionAlive(serviceRecord.process.thread)) {
                Logger.info(TAG,
                        "unbindGuestService serviceRecord not found for connection: %s",
                        connection);
                return false;
            }
            Logger.verbose(TAG, "unbindGuestService unbind for serviceRecord: %s",
                    serviceRecord);
            // The connection is removed from each binding that holds it; only a binding left with
            // no connections gets an unbind request, carrying that binding's filter intent.
            for (ServiceRecord.Binding b : serviceRecord.bindings) {
                if (b.hasConnection(connection)) {
                    b.removeConnection(connection);
                    if (!b.connections.isEmpty()) {
                        // other clients are still bound through this intent
                        continue;
                    }

                    try {
                        ServiceScheduler.scheduleUnbindService(serviceRecord.process.thread, serviceRecord, b.filter);
                    } catch (RemoteException e) {
                        Logger.error(TAG, "unbindGuestService scheduleUnbindService exception: ", e);

                    }
                }
            }
            // A non-real stop ends the service only when it was never started and no connections
            // remain, for example a service created solely by BIND_AUTO_CREATE.
            stopServiceCommon(serviceRecord, null, false);
            return true;
        }
    }

    @Override
    public void unbindFinished(IBinder token, Intent service,
                                  boolean restart, int userId) {
        synchronized (this) {
            ServiceRecord serviceRecord = (ServiceRecord) token;
            if (serviceRecord == null)
                return;

            ServiceRecord.Binding b = serviceRecord.findBinding(service);
            if (b != null) {
                // The restart flag becomes the binding's bound state, which bindService reads to
                // decide whether to ask for a rebind.
                b.bound = restart;
            }
        }
    }

    @Override
    public boolean isServiceToken(IBinder token) {
        // Service tokens handed out by this manager are ServiceRecord objects, so an instance
        // check is enough.
        return token instanceof ServiceRecord;
    }

    @Override
    public void serviceDoneExecuting(IBinder serviceToken, int flags, int type,
                            int startId, int userId) {

        synchronized (this) {
            ServiceRecord serviceRecord = (ServiceRecord) serviceToken;
            if (serviceRecord == null) {
                // ignore
                return;
            }

            // Only a flags value equal to START_NOT_STICKY triggers a real stop; any other value
            // leaves the record as it is.
            if (Service.START_NOT_STICKY == flags) {
                stopServiceCommon(serviceRecord, null, true);
            }
        }
    }

    @Override
    public IBinder peekService(Intent service, String resolvedType, int userId) {
        synchronized (this) {
            ServiceInfo serviceInfo = resolveServiceInfo(service, userId);
            if (serviceInfo == null)
                return null;

            // Both dead bindings and dead records are pruned first, so a record of a dead process
            // is not reported; the result is null when no record or binding exists or the binder
            // is not yet published.
            mProcessManager.pruneDeadBindings();
            mProcessManager.pruneDeadRecords();
            ServiceRecord serviceRecord = mProcessManager.findRecord(
                    userId, serviceInfo);
            if (serviceRecord != null) {
                ServiceRecord.Binding bind = serviceRecord
                        .findBinding(service);
                if (bind != null) {
                    return bind.binder;
                }
            }
            return null;
        }
    }

    @Override
    public void publishService(IBinder token, Intent service, IBinder binder,
                               int userId) {
        synchronized (this) {
            ServiceRecord serviceRecord = (ServiceRecord) token;
            if (serviceRecord == null)
                return;
            ServiceRecord.Binding b = serviceRecord.findBinding(service);
            if (b != null) {
                // Dead connections are dropped before delivery, then the new binder is stored so
                // later bindService calls can deliver it immediately.
                b.pruneDeadConnections();
                b.binder = binder;
                // The connection set's own monitor is held while iterating it.
                synchronized (b.connections) {
                    for (IServiceConnection conn : b.connections) {
                        connectService(conn,
                                ComponentUtils.toComponentName(serviceRecord.serviceInfo),
                                b, false);
                    }
                }
            }
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void connectService(IServiceConnection c, ComponentName name, ServiceRecord.Binding b, boolean rebind) {
        try {
            if (c != null && c.asBinder() != null
                    && c.asBinder().pingBinder()
                    && c.asBinder().isBinderAlive()) {
                ServiceConnectionInfo serviceConnectionInfo = new ServiceConnectionInfo(name, b.binder);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    IServiceConnectionN.O26.connected.call(c, name, serviceConnectionInfo, rebind);
                } else {
                    // the two-argument form exists only before Android O
                    c.getClass().getMethod("connected", ComponentName.class, IBinder.class).invoke(c, name, serviceConnectionInfo);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "connectService connected exception: ", e);
        }
    }

    @Override
    public ParceledListSliceG<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum, int flags, int userId) {

        // Counting, filtering by flags and user, and the maxNum limit are all done by the
        // registry.
        return mProcessManager.getRunningServices(maxNum, flags, userId);
    }

    @Override
    public void setServiceForeground(ComponentName className, IBinder token, int id, Notification notification, boolean removeNotification, int userId) {
        // A nonzero id requires a notification. Switching ids cancels the old one first: with
        // foregroundId 5 and a call with id 7, notification 5 is cancelled and 7 posted. Id 0
        // clears the foreground state only when removeNotification is set, otherwise nothing
        // changes.
        ServiceRecord r = (ServiceRecord) token;
        if (r != null) {
            if (id != 0) {
                if (notification == null) {
                    throw new IllegalArgumentException("null notification");
                }
                if (r.foregroundId != id) {
                    if (r.foregroundId != 0) {
                        cancelNotification(userId, r.foregroundId, r.serviceInfo.packageName);
                    }
                    r.foregroundId = id;
                }
                r.foregroundNotification = notification;
                postNotification(userId, id, r.serviceInfo.packageName, notification);
            } else if (removeNotification) {
                cancelNotification(userId, r.foregroundId, r.serviceInfo.packageName);
                r.foregroundId = 0;
                r.foregroundNotification = null;
            }
        }
    }

    private void cancelNotification(final int userId, int guestId, String packageName) {
        // The guest id and package are mapped to the host notification id and tag, so the cancel
        // hits the same entry postNotification created.
        int id = GuestNotificationManager.getInstance().getNotificationId(guestId, packageName, null, userId);
        String localTag = GuestNotificationManager.getInstance().getNotificationTag(id, packageName, null, userId);
        mNotificationManager.cancel(localTag, id);
    }

    private void postNotification(final int userId, int guestId, String packageName, Notification notification) {
        int id = GuestNotificationManager.getInstance().getNotificationId(guestId, packageName, null, userId);
        String localTag = GuestNotificationManager.getInstance().getNotificationTag(id, packageName, null, userId);
        // Nothing is posted when the notification manager declines to record it.
        if (!GuestNotificationManager.getInstance().addNotification(id, localTag, packageName, userId, notification)) {
            return;
        }
        // Posting failures are printed and swallowed so they never reach the guest service.
        try {
            mNotificationManager.notify(localTag, id, notification);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processRestarted(final String packageName, String processName,
                                    final int userId) {
        // The calling pid and the vuid built from user and app id are captured before taking the
        // lock.
        int callingPid = getCallingPid();
        int gaiaUid = GaiaUserHandle.getVuid(userId, PackageManagerServiceImpl.getInstance().getAppId(packageName));
        synchronized (this) {
            ProcessRecord runProcess = mProcessManager.getProcessByPid(callingPid);
            // Handles a stub process that is running but no longer registered here: the guest app
            // is restarted inside that same stub.
            if (runProcess == null) {
                // Process is dead, help it restart
                Logger.debug(TAG, "processRestarted for uid(%d) pkg(%s) processName(%s)",
                        userId, packageName, processName);

                ApplicationInfo guestAppInfo = PackageManagerService.getInstance()
                        .getApplicationInfo(packageName, 0, userId);
                if (guestAppInfo == null) {
                    // not installed for this user any more
                    return;
                }
                // The application info is rewritten to the requested process name and flagged as
                // having code before being handed to the stub.
                guestAppInfo.processName = processName;// modify ProcessName

                guestAppInfo.flags |= ApplicationInfo.FLAG_HAS_CODE;
                // The caller's stub index is recovered from its real process name, and that index
                // is used as the vpid, so the guest is reattached to the process that called in.
                String stubProcessName = findRunningProcessName(callingPid);
                int stubProcessId = resolveStubProcessName(stubProcessName);
                Logger.debug(TAG, "processRestarted uid(%d) pid(%d)", userId,
                        stubProcessId);
                if (stubProcessId != -1) {
                    startGuestProcess(gaiaUid, stubProcessId, guestAppInfo, processName);
                }
            } else {
                // Process record already registered
                Logger.verbose(TAG, "processRestarted found ProcessRecord: %s", runProcess);
            }
        }
    }

    /**
     * Returns the numeric index after the ":guest" suffix, using the helper package as prefix when
     * the name starts with it and the host package otherwise; for a name equal to the host package
     * plus ":guest12" it returns 12. Null names, other prefixes and non-numeric tails give -1.
     */
    private int resolveStubProcessName(String stubProcessName) {
        Logger.info(TAG, "stubProcessName=" + stubProcessName + "packageName=" + ClientContext.get().getHostPkg());
        // Parse the stub index that follows the ":guest" suffix
        String stubPattern;
        if (HELPER_PACKAGE != null && stubProcessName != null
                && stubProcessName.startsWith(HELPER_PACKAGE)) {
            stubPattern = HELPER_PACKAGE + ":guest";
        } else {
            stubPattern = ClientContext.get().getHostPkg() + ":guest";
        }
        if (stubProcessName != null
                && stubProcessName.startsWith(stubPattern)) {
            try {
                return Integer.parseInt(stubProcessName.substring(stubPattern
                        .length()));

            } catch (NumberFormatException e) {
                return -1;
            }
        }

        return -1;
    }

    private String findRunningProcessName(int callingPid) {
        List<ActivityManager.RunningAppProcessInfo> processes = mActivityManager
                .getRunningAppProcesses();

        // Linear scan of the system's running processes; a pid not in the list yields null.
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            if (processInfo.pid == callingPid) {
                return processInfo.processName;
            }
        }

        return null;
    }

    /**
     * Each of three checks kills the stub process when it fails: the client binder is not a guest
     * app thread, it has no application thread interface, or it does not return a local
     * ProcessRecord. Only after all pass is the death link set up and the process registered.
     */
    private void attachClient(final int stubPid, IBinder client) {
        IGuestAppThread guestAppThread = IGuestAppThread.Stub
                .asInterface(client);
        if (guestAppThread == null) {
            Logger.warn(TAG,
                    "attachClient kill process with pid(%d) for no client holds",
                    stubPid);
            Process.killProcess(stubPid);
            return;
        }

        IInterface threadBinder = null;
        try {
            threadBinder = BinderUtils
                    .getThreadInterface(guestAppThread.getAppThread());
        } catch (RemoteException e) {
        }
        if (threadBinder == null) {
            Logger.warn(TAG,
                    "attachClient kill process with pid(%d) for no threadBinder",
                    stubPid);
            Process.killProcess(stubPid);
            return;
        }

        ProcessRecord processRecord = null;
        try {
            IBinder processBinder = guestAppThread
                    .getProcessRecordBinder();

            // The ProcessRecord was passed to the stub as a binder by startGuestProcess, so it
            // comes back as the same local object; a remote proxy fails this check.
            if (processBinder instanceof ProcessRecord) {
                processRecord = (ProcessRecord) processBinder;
            }
        } catch (RemoteException e) {
        }

        if (processRecord == null) {
            Logger.warn(TAG,
                    "attachClient kill process with pid(%d) for no processRecord found",
                    stubPid);
            Process.killProcess(stubPid);
            return;
        }

        try {
            final ProcessRecord deathRecord = processRecord;
            // On death the recipient unlinks itself and purges all state for the process through
            // handleProcessDead.
            client.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    client.unlinkToDeath(this, 0);
                    handleProcessDead(deathRecord);
                }
            }, 0);
        } catch (RemoteException e) {
            Logger.error(TAG, "attachClient unlinkToDeath failed: ", e);
        }

        // Registration happens last, so lookups by pid only see processes whose client, thread and
        // pid are filled in.
        processRecord.client = guestAppThread;
        processRecord.thread = threadBinder;
        processRecord.pid = stubPid;
        mProcessManager.addProcess(processRecord);
    }

    /**
     * Runs from the death notification: drops the process, then its service records, tells the
     * activity dispatcher, and finally opens startCondition so anything waiting on it stops
     * waiting.
     */
    private void handleProcessDead(ProcessRecord deadProcessRecord) {
        Logger.trace(TAG, "onProcessDead: DEADORALIVE ", deadProcessRecord.pid, " ",
                deadProcessRecord.processName, " ", deadProcessRecord.packages);
        mProcessManager.removeProcess(deadProcessRecord);
        mProcessManager.removeRecordsForProcess(deadProcessRecord);
        mActivityDispatcher.onProcessDead(deadProcessRecord);
        deadProcessRecord.startCondition.open();
    }

    @Override
    final public int getFreeStubCount() {
        // Each registered process uses one of 300 stubs; with 298 registered this returns 2, which
        // is below the threshold of 3 in startProcessLocked.
        return 300
                - mProcessManager.getProcessCount();
    }

    @Override
    public int initProcess(final String packageName, final String processName, final int userId) {

        Logger.info(TAG, "initProcess " + "pkgName:" + packageName);

        PerformanceTimer timer = new PerformanceTimer("initprocess ");
        timer.start();
        synchronized (this) {
            Logger.trace(TAG, "initProcess ", timer.mark("after synchronized").summary());
            ProcessRecord processRecord = startProcessLocked(processName, userId, packageName);
            Logger.trace(TAG, "initProcess ", timer.mark("after startProcess").summary());
            // Returns the stub vpid of the started or reused process, or -1 when it could not be
            // started.
            return processRecord == null ? -1 : processRecord.vpid;

        }

    }

    /**
     * Caller must hold this manager's lock; acquireProviderClient, startServiceCommon and
     * initProcess call it inside synchronized blocks. Returns a live process for the name and
     * user, reusing an existing one or starting a new one in a free stub, or null.
     */
    ProcessRecord startProcessLocked(String processName, int userId, String packageName) {
        // Below three free stubs every guest process is killed; their records disappear only as
        // the death notifications arrive, so the count recovers afterwards rather than at once.
        if (getInstance().getFreeStubCount() < 3) {
            Logger.error(TAG, "Hooked AMS: stub count is not enough, begin to kill process!");
            killAllGuestApps();
        }
        PackageSettingG pkgSetting = mPackageCache.getPackageSetting(packageName);
        ApplicationInfo info = PackageManagerService
                .getInstance()
                .getApplicationInfo(packageName, 0, userId);
        // The package must be known both to the package cache and, for this user, to the package
        // manager.
        if (pkgSetting == null || info == null) {
            Logger.error(TAG, "Hooked AMS: app(" + packageName + ") not installed!");
            return null;
        }
        // The first start of a package for a user sends the first-launch broadcast, marks it
        // launched and persists the user state, so this happens once per user.
        if (!pkgSetting.isLaunched(userId)) {
            Logger.error(TAG, "Hooked AMS: app(" + packageName + ") first launch");
            sendPackageFirstLaunch(pkgSetting,userId);
            pkgSetting.setLaunched(userId, true);
            mPackageSettingsManager.persistUserStates(packageName);
        }
        int gaiaUid = GaiaUserHandle.getVuid(userId, pkgSetting.appId);
        ProcessRecord runProcess = mProcessManager
                .getProcessByName(processName, userId);
        Logger.trace(TAG,
                "startProcessIfNeedLocked findprocess:", runProcess, " uid:",
                gaiaUid, " appid:", pkgSetting.appId);

        if (runProcess != null) {
            // A registered process whose client binder has died is not reused; a new one is
            // started instead.
            if (ConnectionChecker.isConnectionAlive(runProcess.client)) {// 先检查一下client还活不活着
                Logger.info(TAG, "Hooked AMS: process(" + runProcess
                        + ") already exist");
                return runProcess;
            } else {
                Logger.error(TAG, "Hooked AMS: process(" + runProcess + ") client binder is dead");
            }
        } else {
            Logger.error(TAG, "Hooked AMS: process(" + processName + ") not running or is already dead");
        }
        // Choose a suitable VPID
        boolean use64bitStub = NativeLibInstaller.is64BitAbi(pkgSetting.supportedAbis);
        // The stub kind follows the package's ABI list, and allocateVpid returns -1 when no stub
        // of that kind is free.
        int vpid = allocateVpid(use64bitStub);
        if (vpid == -1) {
            Logger.error(TAG, "Hooked AMS: no stub to start process for app(" + packageName + ")");
            return null;
        }
        Logger.debug(TAG, "use free stub vpid: %d", vpid);

        // target process is not alive

        info.processName = processName;// modify ProcessName
        // Reads primaryCpuAbi only for logging, and only on Lollipop and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug(TAG, "Hooked AMS: app(%s) new start primaryCpuAbi: %s",
                    packageName, ApplicationInfoN.L21.primaryCpuAbi.get(info));
        }
        Logger.trace(TAG, "startProcessIfNeedLocked DEADORALIVE process:",
                info.processName);
        ProcessRecord processRecord = startGuestProcess(gaiaUid, vpid, info,
                processName);
        if (processRecord != null) {
            // The package is recorded on the new process so getPackagesForPid and forceStopPackage
            // can find it.
            processRecord.packages.add(info.packageName);
        }
        return processRecord;

    }
    private void sendPackageFirstLaunch(PackageSettingG ps,int userId){
        // The package URI names the app, setPackage limits delivery to that package, and the
        // extras carry its vuid and user handle.
        Intent intent = new Intent(Intent.ACTION_PACKAGE_FIRST_LAUNCH, Uri.fromParts("package", ps.packageName, null));
        intent.setPackage(ps.packageName);
        intent.putExtra(Intent.EXTRA_UID, GaiaUserHandle.getVuid(userId, ps.appId));
        intent.putExtra("android.intent.extra.user_handle", userId);
        sendBroadcastAsUser(intent, new GaiaUserHandle(userId));
    }

    @Override
    public int getUidForPid(int pid) {
        // An unknown pid reports the host process's own uid.
        ProcessRecord processRecord = mProcessManager.getProcessByPid(pid);
        if (processRecord != null) {
            return processRecord.uid;
        }
        return Process.myUid();
    }

    private ProcessRecord startGuestProcess(int gaiaUid, int vpid,
                                            ApplicationInfo info, String guestProcess) {
        // The new record is sent to the stub as a binder so it can be returned by
        // getProcessRecordBinder and matched in attachClient.
        ProcessRecord app = new ProcessRecord(info, guestProcess, gaiaUid, vpid);

        Bundle extras = new Bundle();
        BundleUtils.putBinder(extras, "@gaia_guest_processrecord", app);
        extras.putInt("_GAIA|_vuid_", gaiaUid);
        extras.putString("_GAIA|_process_", guestProcess);
        extras.putString("_GAIA|_pkg_", info.packageName);

        // The init call goes to the stub provider at the authority derived from the vpid, carrying
        // vuid, process and package extras.
        Bundle res = ProviderCaller.call(GaiaConstants.getAuthorityWithId(vpid),
                "_GAIA|_init_process_", null, extras);

        // A failed provider call leaves nothing registered and yields null.
        if (res == null) {
            return null;
        }

        // Get guest process pid from authority
        final int stubPid = res.getInt("_GAIA|_pid_");
        // Get guest process from authority
        IBinder guest = BundleUtils.getBinder(res, "_GAIA|_client_");

        // The stub's pid and client binder from the reply are attached; only attachClient
        // registers the process.
        attachClient(stubPid, guest);

        return app;

    }

    @Override
    public ApplicationInfo getApplicationInfo(String processName, int userId) {
        // Lookup by process name and user; an unregistered name gives null.
        ProcessRecord processRecord = mProcessManager.getProcessByName(
                processName, userId);
        if (processRecord == null) {
            return null;
        }
        return processRecord.appInfo;
    }

    private int allocateVpid(boolean is64bit) {
        return mProcessManager.allocateVpid(is64bit);
    }

    @Override
    public boolean isStubProcessName(String processName) {
        // true when the name is a stub process name with a valid index
        int vpid = resolveStubProcessName(processName);
        // A name without the stub prefix or with a non-numeric index resolves to -1.
        return vpid != -1;
    }

    @Override
    public boolean isProcessRunning(int pid) {
        ProcessRecord processRecord = mProcessManager.getProcessByPid(pid);
        return processRecord != null;
    }

    @Override
    public String getProcessNameForPid(int pid) {
        ProcessRecord processRecord = mProcessManager.getProcessByPid(pid);
        if (processRecord != null) {
            return processRecord.processName;
        }
        return null;
    }

    @Override
    public List<String> getPackagesForPid(int pid) {
        ProcessRecord processRecord = mProcessManager.getProcessByPid(pid);
        if (processRecord != null) {
            // A copy is returned so callers cannot change the record's package list; an unknown
            // pid gives an empty list.
            return new ArrayList<>(processRecord.packages);
        }
        return Collections.emptyList();
    }

    private void killAllGuestApps() {
        Logger.info(TAG, "Hooked AMS: kill all guest apps");

        // Only the kill signal is sent here; records are cleaned up when each client's death
        // notification runs.
        for (ProcessRecord processRecord : mProcessManager.getAllProcesses()) {
            // Do kill
            Process.killProcess(processRecord.pid);
        }
    }

    @Override
    public void forceStopPackage(String packageName, int userId) {
        // Kills each registered process of this user that hosts the package; records are removed
        // later by the death handler.
        List<ProcessRecord> processRecords = mProcessManager
                .getProcessesByPackage(packageName, userId);
        Logger.trace(TAG, "killAppByPkg pkg:", packageName, " userId:", userId,
                " processRecords:", processRecords);
        for (ProcessRecord processRecord : processRecords) {
            // Do kill
            Logger.info(TAG, "Hooked AMS: killGuestByPkg kill process for app(" + packageName + ")");
            Process.killProcess(processRecord.pid);
        }
    }

    @Override
    public void killProcess(String processName, final int userId) {
        Logger.debug(TAG, "try kill process(%s) with uid(%d)", processName, userId);
        // A process name with no registered process for this user is ignored.
        ProcessRecord processRecord = mProcessManager.getProcessByName(
                processName, userId);
        if (processRecord != null) {
            // Do kill
            Process.killProcess(processRecord.pid);
        }
    }

    @Override
    public String getPackageForPid(int pid) {
        ProcessRecord processRecord = mProcessManager.getProcessByPid(pid);
        if (processRecord != null) {
            // Reports the package the process was started for, not any other package added to it.
            return processRecord.appInfo.packageName;
        }
        return null;
    }

    @Override
    public void clearRecentTasks() {
        // A caller that is not a registered guest process is ignored; otherwise it is marked
        // killed and its startCondition opened.
        int callingPid = GaiaCallerIdentity.getCallingPid();
        ProcessRecord callerRecord = mProcessManager
                .getProcessByPid(callingPid);

        if (callerRecord == null) {
            return;
        }
        callerRecord.killed = true;
        callerRecord.startCondition.open();
    }

    public int stopUser(final int userId, final IStopUserCallback.Stub callback) {

        Logger.debug(TAG, "what? why stop user(%d)", userId);
        // Kills each registered process whose vuserId matches, then reports the user as stopped;
        // the return value is 0 whatever happens.
        for (ProcessRecord processRecord : mProcessManager.getAllProcesses()) {
            if (processRecord.vuserId == userId) {
                // Do kill
                Logger.debug(TAG, "Hooked AMS: kill process with uid(%d) pid(%d)",
                        userId, processRecord.pid);
                Process.killProcess(processRecord.pid);
            }
        }
        try {
            callback.userStopped(userId);
        } catch (RemoteException e) {
            Logger.error(TAG, "stopUser failed: ", e);
        }
        return 0;
    }

    public void sendOrderedBroadcastAsUser(Intent intent, GaiaUserHandle user,
                                           String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler,
                                           int initialCode, String initialData, Bundle initialExtras) {

        Context context = ClientContext.get().getContext();

        // The virtual user id travels as an extra, because the broadcast itself goes out through
        // the host context.
        if (user != null) {
            intent.putExtra("_GAIA|_user_id_", user.getIdentifier());
        }

        context.sendOrderedBroadcast(intent, receiverPermission, resultReceiver, scheduler,
                initialCode, initialData, initialExtras);
    }

    public void sendBroadcastAsUser(Intent intent, GaiaUserHandle user) {
        Logger.trace(TAG, "sendBroadcastAsUser 1 ", intent);
        // Redirection and action filtering run before sending; the user id is clamped at 0, so a
        // negative id such as -1 is sent as 0.
        intent = ComponentUtils.redirectBroadcastIntent(intent, -1);
        IntentFilterHelper.filter(intent);

        Context context = ClientContext.get().getContext();

        if (user != null) {
            intent.putExtra("_GAIA|_user_id_", Math.max(user.getIdentifier(), 0));
        }

        context.sendBroadcast(intent);
    }

    public boolean bindServiceAsUser(Intent service, ServiceConnection conn,
                                     int flags, GaiaUserHandle user) {

        // The intent is copied, so the caller's intent does not gain the user-id extra.
        Intent intent = new Intent(service);
        if (user != null) {
            intent.putExtra("_GAIA|_user_id_", user.getIdentifier());
        }

        return ClientContext.get().getContext().bindService(intent, conn, flags);
    }

    public void sendBroadcastAsUserTagged(Intent intent, GaiaUserHandle user, String pkgTag) {
        Logger.trace(TAG, "sendBroadcastAsUser 2 ", intent);
        // Same redirect, filter and clamped user-id steps as sendBroadcastAsUser.
        intent = ComponentUtils.redirectBroadcastIntent(intent, -1);
        IntentFilterHelper.filter(intent);
        Context context = ClientContext.get().getContext();

        if (user != null) {
            intent.putExtra("_GAIA|_user_id_", Math.max(user.getIdentifier(), 0));
        }

        context.sendBroadcast(intent);
    }

    boolean handleStaticBroadcast(int userId, ActivityInfo info,
                                  Intent intent, PendingResultData resultData) {

        // The wrapper intent carries the real guest intent, an optional target component and the
        // requesting user id, which defaults to -10000 when missing; without a real intent the
        // broadcast is rejected with false.
        Intent realIntent = intent.getParcelableExtra("_GAIA|_intent_");
        Logger.trace(TAG,
                "handleStaticBroadcast  real:", realIntent, " info:", info);

        ComponentName component = intent
                .getParcelableExtra("_GAIA|_component_");

        int reqUserId = intent.getIntExtra("_GAIA|_user_id_", -10000);

        if (realIntent == null) {
            Logger.error(TAG, "Sent a broadcast without realIntent");
            return false;
        }
        // The vuid passed on is built from the requested user id and this method's userId
        // argument.
        return handleGuestBroadcast(GaiaUserHandle.getVuid(reqUserId, userId),
                info, component, realIntent, resultData);
    }

    private boolean dispatchStaticBroadcast(int userId, ActivityInfo info,
                                            Intent guestIntent, PendingResultData resultData) {
        handleStaticBroadcastAsUser(userId, info, guestIntent, resultData);
        return true;
    }

    private boolean handleGuestBroadcast(int userId, ActivityInfo info,
                                         ComponentName guestCmp, Intent guestIntent,
                                         PendingResultData resultData) {
        Logger.info(TAG, "enter handleGuestBroadcast");
        // When a target component is named it must match the receiver's component exactly,
        // otherwise the broadcast is rejected with false.
        if (guestCmp != null && !ComponentUtils.toComponentName(info).equals(guestCmp)) {
            Logger.info(TAG, "handleGuestBroadcast Verify the component failed; component-name=" + guestCmp.toShortString());
            return false;
        }

        // The guest action is mapped to its host form when a mapping exists; otherwise it is left
        // as is.
        String hostAct = IntentFilterHelper.mapAction(guestIntent.getAction());
        if (hostAct != null) {
            guestIntent.setAction(hostAct);
        }

        handleStaticBroadcastAsUser(userId, info, guestIntent, resultData);

        return true;
    }

    private void handleStaticBroadcastAsUser(int userId, ActivityInfo info,
                                             Intent guestIntent, PendingResultData resultData) {
        Logger.info(TAG, "enter handleStaticBroadcastAsUser");
        synchronized (this) {
            // The receiver's process is looked up by its process name under the user part of the
            // vuid.
            ProcessRecord stubProcessRecord = mProcessManager
                    .getProcessByName(info.processName, GaiaUserHandle.getVuserId(userId));

            Logger.verbose(TAG,
                    "handleStaticBroadcastAsUser vuid(%s) processRecord(%s) info(%s)",
                    userId, stubProcessRecord, info);

            // Finishing the result here keeps an ordered broadcast from waiting on a receiver
            // whose process is not running.
            if (stubProcessRecord == null || stubProcessRecord.thread == null) {
                // stub process is not alive, so we have nothing to do
                if (resultData != null) {
                    resultData.finish();
                }
                return;
            }

            performScheduleReceiver(stubProcessRecord.client, userId,
                    info, guestIntent, resultData);
        }
    }

    private void performScheduleReceiver(IGuestAppThread thread,
                                         int vuid, ActivityInfo info, Intent data,
                                         PendingResultData resultData) {

        Logger.trace(TAG, "enter performScheduleReceiver");

        ComponentName cmp = ComponentUtils.toComponentName(info);

        // The pending result is registered before the receiver is scheduled, so
        // finishPendingResult can match it when the guest reports completion.
        BroadcastDispatcher.getInstance().addPendingResult(vuid, info,
                resultData);

        try {
            thread.scheduleReceiver(info.processName, cmp, data, resultData);
        } catch (Throwable e) {
            // Any failure finishes the result at once so the ordered broadcast can continue.
            if (resultData != null) {
                resultData.finish();
            }
        }
    }

    @Override
    public void finishPendingResult(PendingResultData resultData) {
        BroadcastDispatcher.getInstance().finishPendingResult(resultData);
    }

    /**
     * 保存BadgerInfo，并且通知变化
     */
    @Override
    public void setBadgerInfo(BadgerInfo info) {
        // Info without a package name is ignored. The first info per package is stored as given;
        // later ones only update badgerCount, so a package stored with 3 and sent 5 afterwards
        // reports 5. Errors are swallowed.
        if (info == null || info.packageName == null) {
            return;
        }

        try {
            synchronized (mBadgerInfos) {
                if (!mBadgerInfos.containsKey(info.packageName)) {
                    mBadgerInfos.put(info.packageName, info);
                } else {
                    mBadgerInfos.get(info.packageName).badgerCount = info.badgerCount;
                }
            }
            Logger.info(TAG, "notifyBadgerChange: pkg:" + info.packageName + "; count=" + info.badgerCount);

            notifyBadgerChanged();
        } catch (Exception e) {
        }
    }

    /**
     * 注册到当前，这个时候没有判断mBadgerCallback 是否是存在的callback
     */
    @Override
    public void registerBadgerCallback(IBinder token) {
        // Replaces any earlier callback and pushes the current badges to it at once.
        mBadgerCallback = IBadgerCallback.Stub.asInterface(token);
        notifyBadgerChanged();
    }

    /**
     * 把所有BadgerInfo推送给已注册且存活的mBadgerCallback
     */
    private void notifyBadgerChanged() {
        // Nothing is sent while no badges exist; the values are copied under the map's lock and
        // the remote call is made outside it.
        if (mBadgerInfos == null || mBadgerInfos.isEmpty()) {
            return;
        }

        try {
            if (mBadgerCallback != null
                    && mBadgerCallback.asBinder().isBinderAlive()) {
                ArrayList<BadgerInfo> list = new ArrayList<BadgerInfo>();
                synchronized (mBadgerInfos) {
                    list.addAll(mBadgerInfos.values());
                }
                mBadgerCallback.updateBadgers(list);
            }
        } catch (Exception exc) {
            Logger.error(TAG, "notify badger change exception,", exc);
        }
    }

    @Override
    public void setCurrentUserId(int userId) {
        mUserId = userId;
    }

    @Override
    public int getCurrentUserId() {
        // Returns 0 until setCurrentUserId has been called.
        return mUserId;
    }

    @Override
    public void killAllApps() {

    }

    @Override
    public int checkPermission(String packageName, String permission, int userId) {
        // The permission check is done by the package manager service.
        return PackageManagerService.getInstance().checkPermission(permission, packageName, userId);
    }

}
