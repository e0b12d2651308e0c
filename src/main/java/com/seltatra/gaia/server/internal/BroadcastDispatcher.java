/*
 * Stands in for the manifest receivers of guest packages: each receiver intent filter of a package
 * gets its own FilterReceiver, registered on the host context, and the receivers are kept per
 * package so unregisterReceivers can drop them together. Broadcasts arrive on the BroadcastThread
 * handler and are filtered in onReceive. Those that pass are turned into async PendingResults and
 * handed to GuestActivityManager.handleStaticBroadcast. Results recorded through addPendingResult
 * are held in pendingRecords by token, and leave it through finishPendingResult, the 8500 ms
 * timeout on a second thread, or unregistering their package, whichever comes first. init must run
 * before getInstance returns a dispatcher.
 */
package com.seltatra.gaia.server.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.compat.IntentFilterFixer;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.helper.collection.ArrayMapCompat;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.install.PackageManagerServiceImpl;
import com.seltatra.gaia.naked.victims.android.app.ContextImplN;
import com.seltatra.gaia.naked.victims.android.app.LoadedApkN;
import com.seltatra.gaia.naked.victims.android.rms.resource.ReceiverResourceN;
import com.seltatra.gaia.os.GaiaUserHandle;
import com.seltatra.gaia.remote.PendingResultData;
import com.seltatra.gaia.server.pm.PackageG;
import com.seltatra.gaia.server.pm.PackageManagerService;
import com.seltatra.gaia.server.pm.PackageParserG;
import com.seltatra.gaia.server.pm.PackageSettingG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BroadcastDispatcher {
    /**
     * Set by init and replaced on each later init call; null until then.
     */
    private static BroadcastDispatcher instance;
    private static final String tag = GaiaConstants.getTagForClass(BroadcastDispatcher.class);

    private final Context context;
    /**
     * Read only to drop broadcasts while packages are being scanned.
     */
    private final PackageManagerServiceImpl bootState;
    private final GuestActivityManager scheduler;
    private final DispatchHandler handler;
    private final TimeoutHandler timeoutHandler;
    /**
     * Delay after addPendingResult before TimeoutHandler finishes a result that nobody finished.
     */
    private final static int timeoutMs = 8500;

    /**
     * Package name to the FilterReceivers registered on the host context for it;
     * unregisterReceivers reads and changes it under the map's own lock.
     */
    private final ArrayMapCompat<String, List<BroadcastReceiver>> receiversByPackage = new ArrayMapCompat<>();
    /**
     * Token of each async result to its record. It is touched from the dispatch thread, the
     * timeout thread and outside callers, so every access synchronizes on the map itself.
     */
    private final Map<IBinder, PendingRecord> pendingRecords = new HashMap<>();

    private BroadcastDispatcher(Context context, GuestActivityManager scheduler, PackageManagerServiceImpl bootState) {
        this.context = context;
        this.bootState = bootState;
        this.scheduler = scheduler;
        // Receivers run on the work thread through the handler passed to registerReceiver.
        // Timeouts run on their own thread, so their messages are not queued behind broadcast
        // deliveries.
        HandlerThread workThread = new HandlerThread("BroadcastThread");
        HandlerThread timeoutThread = new HandlerThread("BroadcastAnrThread");
        workThread.start();
        timeoutThread.start();
        handler = new DispatchHandler(workThread.getLooper());
        timeoutHandler = new TimeoutHandler(timeoutThread.getLooper());
        // Runs after context is set because it reads the context's package info.
        addSelfToWhiteList();
    }

    public static void init(GuestActivityManager scheduler, PackageManagerServiceImpl bootState) {
        instance = new BroadcastDispatcher(ClientContext.getInstance().getContext(), scheduler, bootState);
    }

    public static BroadcastDispatcher getInstance() {
        return instance;
    }

    /**
     * Uses reflected fields to add the host package name to a white list held by the receiver
     * resource object of the context's LoadedApk. It returns quietly when a reflected field is
     * unavailable or an object along the path is null.
     */
    private void addSelfToWhiteList() {
        if (LoadedApkN.D.HuaWei.C.mReceiverResource == null) {
            return;
        }

        Object mLoadedApk = ContextImplN.G.mPackageInfo.get(context);
        if (mLoadedApk == null) return;
        Object mReceiverResource = LoadedApkN.D.HuaWei.C.mReceiverResource.get(mLoadedApk);
        if (mReceiverResource == null) return;

        // From N the white list is a List and the host name is placed first, followed by the
        // existing entries. Below N it is an array, and the host name is appended after them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (ReceiverResourceN.D.HuaWei.CN24.mWhiteList != null) {
                List<String> whiteList = ReceiverResourceN.D.HuaWei.CN24.mWhiteList.get(mReceiverResource);
                List<String> newList = new ArrayList<>();
                newList.add(context.getPackageName());
                if (whiteList != null) {
                    newList.addAll(whiteList);
                }
                ReceiverResourceN.D.HuaWei.CN24.mWhiteList.set(mReceiverResource, newList);
            }
        } else {
            if (ReceiverResourceN.D.HuaWei.CM.mWhiteList != null) {
                String[] whiteList = ReceiverResourceN.D.HuaWei.CM.mWhiteList.get(mReceiverResource);
                List<String> newList = new LinkedList<>();
                Collections.addAll(newList, whiteList);
                newList.add(context.getPackageName());
                ReceiverResourceN.D.HuaWei.CM.mWhiteList.set(
                        mReceiverResource, newList.toArray(new String[newList.size()]));

            } else if (ReceiverResourceN.D.HuaWei.CL.mResourceConfig != null) {
                ReceiverResourceN.D.HuaWei.CL.mResourceConfig.set(mReceiverResource, null);
            }
        }

    }

    /**
     * Every receiver of the package may register several FilterReceivers, one per intent filter
     * that IntentFilterFixer does not skip, all sharing the receiver's ActivityInfo and the
     * package's appId.
     */
    public void registerReceivers(PackageG pkgG) {
        PackageSettingG settingG = pkgG.mPackageSettingG;
        for (PackageParserG.Activity r : pkgG.receivers) {
            ActivityInfo info = r.info;
            List<BroadcastReceiver> receivers = receiversByPackage.get(pkgG.packageName);
            // The list is created even if every filter is skipped, so the package can then have an
            // empty entry.
            if (receivers == null) {
                receivers = new ArrayList<>();
                receiversByPackage.put(pkgG.packageName, receivers);
            }
            for (PackageParserG.ActivityIntentInfo i : r.intents) {
                if (!IntentFilterFixer.shouldSkip(i.filter)) {
                    // The filter is copied, so IntentFilterFixer.fix changes the registered copy
                    // and leaves the parsed package's filter unchanged.
                    IntentFilter intentFilter = new IntentFilter(i.filter);
                    IntentFilterFixer.fix(intentFilter);
                    BroadcastReceiver receiver = new FilterReceiver(settingG.appId, info, intentFilter);
                    // From API 33 this overload takes an export flag; RECEIVER_EXPORTED lets
                    // broadcasts sent by other apps reach the receiver.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        context.registerReceiver(receiver, intentFilter, null, handler, Context.RECEIVER_EXPORTED);
                    } else {
                        context.registerReceiver(receiver, intentFilter, null, handler);
                    }
                    receivers.add(receiver);
                }
            }
        }
    }

    /**
     * Pending results of the package's receivers are finished first, so their senders stop
     * waiting. After that, the receivers are unregistered and forgotten.
     */
    public void unregisterReceivers(String packageName) {
        synchronized (pendingRecords) {
            Iterator<Map.Entry<IBinder, PendingRecord>> iterator =
                    pendingRecords.entrySet().iterator();
            while (iterator.hasNext()) {
                PendingRecord pendingRecord = iterator.next().getValue();
                if (pendingRecord.info.packageName.equals(packageName)) {
                    pendingRecord.data.finish();
                    iterator.remove();
                }
            }
        }

        synchronized (receiversByPackage) {
            List<BroadcastReceiver> receivers = receiversByPackage.get(packageName);
            if (receivers != null) {
                Iterator<BroadcastReceiver> iterator = receivers.iterator();
                BroadcastReceiver receiver;
                while (iterator.hasNext()) {
                    receiver = iterator.next();
                    context.unregisterReceiver(receiver);
                }
            }
            // Runs even when there was no list, which leaves the map unchanged.
            receiversByPackage.remove(packageName);
        }
    }

    /**
     * Takes the record out, cancels its timeout message and finishes the result. data.finish()
     * runs whether or not the record was still present.
     */
    void finishPendingResult(PendingResultData data) {
        PendingRecord report;
        synchronized (pendingRecords) {
            report = pendingRecords.remove(data.mToken);
            if (report == null)
                Logger.d(tag, "BroadcastRecord was consumed with token: " + data.mToken);
        }
        // Matches the message posted by addPendingResult: its what is the default 0 and its obj is
        // this token.
        timeoutHandler.removeMessages(0, data.mToken);
        data.finish();
    }

    /**
     * Stores the record before posting the timeout, so TimeoutHandler always finds it unless it
     * was finished first.
     */
    void addPendingResult(int appId, ActivityInfo info, PendingResultData data) {
        PendingRecord record = new PendingRecord(appId, info, data);
        synchronized (pendingRecords) {
            pendingRecords.put(data.mToken, record);
        }

        // what stays 0, which the removeMessages call in finishPendingResult depends on.
        Message msg = new Message();
        msg.obj = data.mToken;
        timeoutHandler.sendMessageDelayed(msg, timeoutMs);
    }

    /**
     * uid receives the appId passed to addPendingResult.
     */
    private static final class PendingRecord {
        int uid;
        ActivityInfo info;
        PendingResultData data;

        PendingRecord(int uid, ActivityInfo info, PendingResultData data) {
            this.uid = uid;
            this.info = info;
            this.data = data;
        }
    }

    /**
     * Registered once per receiver and intent filter pair. It carries the appId and ActivityInfo
     * that onReceive needs to route a broadcast to the guest receiver.
     */
    private final class FilterReceiver extends BroadcastReceiver {
        private final String tag = GaiaConstants.getTagForClass(FilterReceiver.class);

        private int appId;
        private ActivityInfo info;
        private IntentFilter filter;

        private FilterReceiver(int appId, ActivityInfo info, IntentFilter filter) {
            this.appId = appId;
            this.info = info;
            this.filter = filter;
        }

        /**
         * For info.name "a.B" with actions X and Y this yields "(info:a.B, filter:[X,Y])". With no
         * actions it yields "(info:a.B, filter:[])", because the trailing comma is only deleted
         * when an action was appended.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("(");
            builder.append("info:").append(info.name);
            builder.append(", filter:");
            builder.append("[");
            Iterator<String> iterator = filter.actionsIterator();
            boolean hasNext = false;
            while (iterator.hasNext()) {
                hasNext = true;
                builder.append(iterator.next());
                builder.append(",");
            }
            if (hasNext) {
                builder.deleteCharAt(builder.length() - 1);
            }
            builder.append("]");
            builder.append(")");
            return builder.toString();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.trace(tag, "Gaia SBR%s onReceive: %s", this, intent);

            // Broadcasts that arrive while packages are being scanned are dropped, not queued.
            if (bootState.isScanning()) {
                Logger.trace(tag, "Gaia SBR%s: ignore bc due to is booting: %s", this, intent);
                return;
            }
            if ((intent.getFlags() & Intent.FLAG_RECEIVER_REGISTERED_ONLY) != 0) {
                Logger.trace(tag, "Gaia SBR%s: ignore bc due to registered only: %s", this, intent);
                return;
            }
            // The replay of a sticky broadcast at registration time is ignored, so registering
            // does not deliver old broadcasts.
            if (isInitialStickyBroadcast()) {
                Logger.trace(tag, "Gaia SBR%s: ignore bc due to initial sticky: %s", this, intent);
                return;
            }

            int userId = GaiaUserHandle.myVuserId();
            PackageManagerService pms = PackageManagerService.getInstance();
            // Asks PackageManagerService whether the receiver is enabled for the current virtual
            // user.
            boolean canHandleReceive = pms.isComponentEnabled(info, 0, userId);
            if (!canHandleReceive) {
                Logger.d(tag,
                        "Gaia SBR%s: ignore bc due to disabled Receiver(userId:%s): %s",
                        this, userId, intent);
                return;
            }

            // A non-exported receiver ignores a broadcast whose target-package extra names another
            // package. For example, with extra "p.b", package "p.a" and exported false, the
            // broadcast is dropped; exported receivers and broadcasts without the extra pass.
            String intentPkg = intent.getStringExtra("_GAIA|_target_pkg_");
            if (!info.exported && intentPkg != null && !info.packageName.equals(intentPkg)) {
                Logger.d(tag,
                        "Gaia SBR%s: ignore bc due to dismatch intentPkg(%s) vs infoPkg(%s)",
                        this, intentPkg, info.packageName);
                return;
            }

            // a broadcast naming a privilege package is only handled by receivers of that package
            intentPkg = intent.getStringExtra("_GAIA|_privilege_pkg_");
            if (intentPkg != null) {
                if (!info.packageName.equals(intentPkg)) {
                    Logger.d(tag, "Gaia SBR%s: ignore bc due to privilege pkg not match: %s", this, intent);
                    return;
                } else
                    Logger.d(tag, "Gaia SBR%s: handle privilege pkg bc: %s", this, intent);
            }

            // goAsync keeps the broadcast open after onReceive returns. When the scheduler does
            // not take it, it is finished at once so the sender is not held.
            PendingResult result = goAsync();
            boolean handled = scheduler.handleStaticBroadcast(appId, info, intent, new PendingResultData(result));
            if (!handled) {
                Logger.d(tag, "Gaia SBR%s: finished not handle bc right: %s", this, intent);
                result.finish();
            }
        }
    }

    /**
     * Removes the record under the lock and finishes it only if it was still there. A result
     * already taken by finishPendingResult or unregisterReceivers is therefore not finished here
     * again.
     */
    private final class TimeoutHandler extends Handler {
        TimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            IBinder token = (IBinder) msg.obj;
            PendingRecord record;
            synchronized (pendingRecords) {
                record = pendingRecords.remove(token);
            }
            if (record != null) {
                Logger.info(tag, "Broadcast timeout, cancel to dispatch it.");
                record.data.finish();
            }
        }
    }

    /**
     * Adds nothing to Handler; it only gives registerReceiver a handler bound to the work thread.
     */
    private final static class DispatchHandler extends Handler {
        DispatchHandler(Looper looper) {
            super(looper);
        }
    }
}
