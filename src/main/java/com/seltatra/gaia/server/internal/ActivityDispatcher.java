/*
 * Turns a guest activity start into a start of a host stub activity and tracks what runs
 * afterwards. startActivity asks GuestActivityManager for the guest process, picks the stub by the
 * process vpid and window style, and puts the guest intent and user id in the stub intent's
 * extras. Tasks are keyed by affinity plus user, such as com.example@0, and get ids from one
 * counter that starts at 1. activityCreated files each token under its task, while
 * activityDestroyed and onProcessDead drop tokens and remove a task once no token refers to it.
 * All three maps are guarded by the mTokens lock.
 */
package com.seltatra.gaia.server.internal;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.manager.ClientSettings;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.remote.GaiaTaskInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Starts guest activities: brings up the guest's process on a stub process, starts the stub
 * activity of that process carrying the guest intent, and keeps the guest tasks and the tokens
 * of the guest activities that run.
 */
final class ActivityDispatcher {
    private static final String TAG = GaiaConstants.getTagForClass(ActivityDispatcher.class);
    /**
     * isDialog reads these attributes in this order: index 0 is windowIsFloating and index 1 is
     * windowIsTranslucent.
     */
    private static final int[] WINDOW_ATTRS = {android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent};

    private final GuestActivityManager mService;
    /**
     * Maps each running guest activity to the token its process reported; this map is also the
     * lock for mTasks, mTaskIds and mNextTaskId.
     */
    private final Map<IBinder, ActivityToken> mTokens = new HashMap<>();
    private final SparseArray<GaiaTaskInfo> mTasks = new SparseArray<>();
    /**
     * Maps the affinity key to the task id; an entry made by startActivity stays until a token of
     * that task is dropped and no token of the task is left.
     */
    private final Map<String, Integer> mTaskIds = new HashMap<>();
    /**
     * Only grows, so the id of a removed task is not handed out again.
     */
    private int mNextTaskId = 1;

    private static final class ActivityToken {
        ProcessRecord process;
        ComponentName component;
        ComponentName caller;
        String affinity;
        int taskId;
    }

    ActivityDispatcher(GuestActivityManager service) {
        mService = service;
    }

    /** 0 when the stub activity was started, -1 when no process could be started for the guest. */
    int startActivity(int userId, Intent guestIntent, ActivityInfo info, IBinder resultTo, Bundle options,
                      String resultWho, int requestCode) {
        // Activities without their own process name run in the package's default process.
        String processName = info.processName != null ? info.processName : info.packageName;
        ProcessRecord process = mService.startProcessLocked(processName, userId, info.packageName);
        // A null from startProcessLocked stops the start before anything is recorded or any stub
        // is started.
        if (process == null) {
            Logger.error(TAG, "startActivity: no process for ", info.packageName);
            return -1;
        }
        // Works on a copy so the caller's intent is left unchanged, and the explicit class name
        // makes the copy target exactly the resolved activity.
        Intent intent = new Intent(guestIntent);
        intent.setClassName(info.packageName, info.name);
        int vpid = process.vpid;
        // vpids at or above MAX_PROCESSES use stubs in the helper package, and lower vpids use
        // stubs in the host package itself.
        String stubPackage = vpid >= GaiaConstants.MAX_PROCESSES ? GaiaConstants.HELPER_PACKAGE
                : ClientContext.get().getHostPackageName();
        Intent stubIntent = new Intent();
        stubIntent.setClassName(stubPackage, isDialog(info) ? GaiaConstants.getDialogStubName(vpid)
                : GaiaConstants.getActivityStubName(vpid));
        // NEW_TASK is always added because the start goes through the host context rather than an
        // activity; of the guest's flags, only CLEAR_TOP, SINGLE_TOP and CLEAR_TASK carry over.
        stubIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | (guestIntent.getFlags()
                & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)));
        // Recent mode 1 keeps stub tasks out of recents, and any other mode leaves the flag off.
        if (ClientSettings.getInstance().getRecentMode() == 1) {
            stubIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        stubIntent.putExtra(GaiaConstants.ExtraKeys.INTENT_KEY, intent);
        stubIntent.putExtra(GaiaConstants.ExtraKeys.USER_ID_KEY, userId);
        // Registers the task before the guest activity exists, so a later activityCreated with the
        // same affinity joins it; an existing task keeps its first intent and components.
        synchronized (mTokens) {
            String affinity = affinityOf(info, userId);
            if (mTaskIds.get(affinity) == null) {
                int taskId = mNextTaskId++;
                mTaskIds.put(affinity, taskId);
                mTasks.put(taskId, new GaiaTaskInfo(taskId, intent, intent.getComponent(), intent.getComponent()));
            }
        }
        ClientContext.get().getContext().startActivity(stubIntent, options);
        // A 0 here only means the stub start was handed to the host context without throwing.
        return 0;
    }

    int startActivities(int userId, Intent[] intents, ActivityInfo[] infos, String[] resolvedTypes, IBinder token,
                        Bundle options) {
        int result = 0;
        // Stops at the first -1, which becomes the result; with three intents where the second
        // fails, the third is never started and -1 is returned. infos needs at least as many
        // entries as intents.
        for (int i = 0; i < intents.length && result >= 0; i++) {
            result = startActivity(userId, intents[i], infos[i], token, options, null, 0);
        }
        return result;
    }

    /** A guest activity came up in its process under the given token. */
    void activityCreated(ProcessRecord process, String callingPackage, ComponentName caller,
                         ComponentName component, IBinder token, Intent intent, String resolvedType,
                         int requestCode, int launchFlags, int userId) {
        // Resolved outside the lock; if resolution fails, the affinity falls back to the
        // component's package and the user id.
        ActivityInfo info = ClientContext.get().resolveActivityInfo(intent, userId);
        synchronized (mTokens) {
            ActivityToken record = new ActivityToken();
            record.process = process;
            record.component = component;
            record.caller = caller;
            record.affinity = info != null ? affinityOf(info, userId) : component.getPackageName() + "@" + userId;
            Integer taskId = mTaskIds.get(record.affinity);
            // A start that did not pass through startActivity, or whose task was already dropped,
            // gets a fresh task here.
            if (taskId == null) {
                taskId = mNextTaskId++;
                mTaskIds.put(record.affinity, taskId);
                mTasks.put(taskId, new GaiaTaskInfo(taskId, intent, component, component));
            }
            record.taskId = taskId;
            // Each created activity becomes its task's top, and destroying it later does not move
            // topActivity back.
            mTasks.get(taskId).topActivity = component;
            // A token seen again replaces its earlier record.
            mTokens.put(token, record);
        }
    }

    /** The guest activity of the token was destroyed. */
    void activityDestroyed(int userId, IBinder token) {
        synchronized (mTokens) {
            ActivityToken record = mTokens.remove(token);
            if (record != null) {
                // The task is removed only when no other remaining token shares its id.
                dropTaskIfEmpty(record.taskId, record.affinity);
            }
        }
    }

    /** A paused activity keeps its token and task. */
    void activityPaused(int userId, IBinder token) {
        // Only logged: the token stays filed, so lookups keep answering for it.
        Logger.debug(TAG, "activity paused ", token);
    }

    ActivityToken getActivityToken(int userId, IBinder token) {
        // The lookup is by token alone, and userId does not narrow it.
        synchronized (mTokens) {
            return mTokens.get(token);
        }
    }

    GaiaTaskInfo getTaskInfo(int taskId) {
        synchronized (mTokens) {
            return mTasks.get(taskId);
        }
    }

    ComponentName getActivityForToken(int userId, IBinder token) {
        ActivityToken record = getActivityToken(userId, token);
        return record != null ? record.component : null;
    }

    String getPackageForToken(int userId, IBinder token) {
        ActivityToken record = getActivityToken(userId, token);
        return record != null ? record.component.getPackageName() : null;
    }

    /** The task affinity of the token's activity. */
    String getTaskAffinity(int userId, IBinder token) {
        ActivityToken record = getActivityToken(userId, token);
        // Strips the last @ and what follows it, so the key com.example@0 gives com.example; an
        // affinity that itself contains @ keeps everything before the final one.
        return record != null ? record.affinity.substring(0, record.affinity.lastIndexOf('@')) : null;
    }

    /** The activity that started the token's activity. */
    ComponentName getCallingActivity(int userId, IBinder token) {
        ActivityToken record = getActivityToken(userId, token);
        return record != null ? record.caller : null;
    }

    void onProcessDead(ProcessRecord process) {
        synchronized (mTokens) {
            // Removes through the iterator while walking; dropTaskIfEmpty only reads mTokens, so
            // this iteration stays valid.
            Iterator<ActivityToken> it = mTokens.values().iterator();
            while (it.hasNext()) {
                ActivityToken record = it.next();
                // Processes are compared by identity, so only records of this exact ProcessRecord
                // object are dropped.
                if (record.process == process) {
                    it.remove();
                    dropTaskIfEmpty(record.taskId, record.affinity);
                }
            }
        }
    }

    /**
     * Callers must hold the mTokens lock. The dropped token has already been removed, so it cannot
     * keep its own task alive.
     */
    private void dropTaskIfEmpty(int taskId, String affinity) {
        for (ActivityToken record : mTokens.values()) {
            if (record.taskId == taskId) {
                return;
            }
        }
        mTasks.remove(taskId);
        mTaskIds.remove(affinity);
    }

    private static String affinityOf(ActivityInfo info, int userId) {
        // An activity without a taskAffinity groups by its package, so package com.example for
        // user 10 gives com.example@10.
        return (info.taskAffinity != null ? info.taskAffinity : info.packageName) + "@" + userId;
    }

    /** Guest activities with a floating or translucent window go to the dialog stub. */
    private static boolean isDialog(ActivityInfo info) {
        // With no ResourceCache instance, or no cached entry for the theme, the activity goes to
        // the normal stub.
        ResourceCache cache = ResourceCache.getInstance();
        ResourceCache.CacheEntry entry = cache == null ? null
                : cache.getAttributes(info.packageName, info.getThemeResource(), WINDOW_ATTRS);
        // Either floating or translucent is enough, and each defaults to false when the attribute
        // is missing.
        return entry != null && (entry.attributes.getBoolean(0, false) || entry.attributes.getBoolean(1, false));
    }
}
