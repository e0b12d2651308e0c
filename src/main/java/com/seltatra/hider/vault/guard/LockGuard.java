/*
 * A base VaultGuard that tracks in a certified flag whether the user has passed the lock. register
 * installs a receiver for close-system-dialogs broadcasts and wraps the caller's LockCallback:
 * certify sets the flag, and relock or check clears it, before the call is forwarded. checkAccess
 * lets an activity through only when certified or when the lock is off; otherwise it starts the
 * calculator. In both cases it applies any saved task descriptor. Subclasses supply how the
 * calculator starts, how the listener is attached, their icon and label, and how a descriptor is
 * applied.
 */
package com.seltatra.hider.vault.guard;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.seltatra.util.BitmapUtils;

public abstract class LockGuard implements VaultGuard {
    private static final String TAG = "a";
    /**
     * Set only by the wrapped onCertify. Cleared by release, relock, check, and home or
     * recent-apps broadcasts.
     */
    protected boolean certified = false;
    private HomeKeyReceiver homeKeyReceiver;
    private TaskDescriptor taskDescriptor;

    @Override
    public void register(Context context, final LockCallback callback) {
        this.homeKeyReceiver = new HomeKeyReceiver();
        context.registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // The wrapper updates certified before the caller's callback runs, so the caller already
        // sees the new value.
        attachListener(context, new LockCallback() {
            @Override
            public void onRelock(Context context) {
                release();
                callback.onRelock(context);
            }

            @Override
            public void onCheck(Context context) {
                release();
                callback.onCheck(context);
            }

            @Override
            public void onCertify(Context context) {
                certified = true;
                callback.onCertify(context);
            }
        });
    }

    @Override
    public void setTaskDescription(Context context, int labelRes, int iconRes) {
        // Task descriptions exist only from Lollipop. On older versions no descriptor is kept, and
        // checkAccess applies none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager.TaskDescription description = new ActivityManager.TaskDescription(
                    context.getString(labelRes), BitmapUtils.toBitmap(ContextCompat.getDrawable(context, iconRes)));
            ActivityManager.TaskDescription ownDescription = new ActivityManager.TaskDescription(
                    context.getString(this.getLabelRes()), BitmapUtils.toBitmap(ContextCompat.getDrawable(context,
                            this.getIconRes())));
            // Holds both the given label and icon and the guard's own, plus 1 if the lock is
            // enabled at this moment and 0 otherwise.
            this.taskDescriptor = new TaskDescriptor(description, ownDescription, isLockEnabled(context) ? 1 : 0);
            applyTaskDescriptor(this.taskDescriptor);
        }
    }

    @Override
    public boolean checkAccess(Activity activity) {
        Log.d(TAG, "TRYENTER2 haveCertifyPass:" + certified + " activity:" + activity);
        boolean allowed;
        // Example: with the lock enabled and nothing certified, the calculator is started and
        // false is returned. After a correct PIN, certified is true and access is allowed until
        // release, relock, check or a home or recent-apps broadcast clears it.
        if (!certified && isLockEnabled(activity)) {
            Log.d(TAG, "try to enter false, start calculator");
            startCalculator(activity);
            allowed = false;
        }else {
            allowed = true;
        }
        if(this.taskDescriptor != null) {
            this.taskDescriptor.applyTo(activity);
        }
        return allowed;
    }

    @Override
    public void release() {
        Log.d(TAG, "releaseCertificate");
        this.certified = false;
    }

    protected abstract void startCalculator(Context context);
    protected abstract void attachListener(Context context,LockCallback callback);
    protected abstract int getIconRes();
    protected abstract int getLabelRes();
    protected abstract void applyTaskDescriptor(TaskDescriptor descriptor);

    @Override
    public void unregister(Context context) {
        // Does nothing if register was never called.
        if (this.homeKeyReceiver != null) {
            context.unregisterReceiver(this.homeKeyReceiver);
        }
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        final String REASON_EXTRA = "reason";
        final String RECENT_APPS_REASON = "recentapps";
        final String HOME_KEY_REASON = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "HomeKeyRecevier.onReceive");
            // Only the home-key and recent-apps reasons reset certification, so leaving the app
            // those ways requires the PIN again. Other reasons, or a missing reason, are ignored.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra(REASON_EXTRA);
                if (reason != null) {
                    if (reason.equals(HOME_KEY_REASON)) {
                        certified = false;
                    } else if (reason.equals(RECENT_APPS_REASON)) {
                        certified = false;
                    }
                }
            }
        }
    }
}
