/*
 * Implements the vault guard with the calculator as its lock screen, keeping the lock switch in
 * its own vault_guard preferences and the PIN in PinStore. requestUnlock sends a user without a
 * PIN to the guide and otherwise opens the calculator. isPassed lets a screen through only when a
 * PIN exists and the session is certified or the lock is off. attachListener keeps the callback
 * and the activity tracker in GuardHolder's static fields, where applyTaskDescriptor later reads
 * the tracker.
 */
package com.seltatra.hider.vault.calculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.seltatra.hide.ui.acitivity.GuideActivity;
import com.seltatra.hider.vault.guard.GuardHolder;
import com.seltatra.hider.vault.guard.LockCallback;
import com.seltatra.hider.vault.guard.LockGuard;
import com.seltatra.hider.vault.guard.PinSetupActivity;
import com.seltatra.hider.vault.guard.PinStore;
import com.seltatra.hider.vault.guard.TaskDescriptor;
import com.seltatra.lifecycle.ActivityTracker;
import com.seltatra.resources.R;

/**
 * The vault guard whose lock screen is the calculator: the PIN typed on it certifies the session.
 */
public class CalculatorLockGuard extends LockGuard {
    private static final String PREFS_NAME = "vault_guard";
    private static final String KEY_LOCK_ENABLED = "lock_enabled";

    @Override
    protected void startCalculator(Context context) {
        startCalculator(context, false);
    }

    private void startCalculator(Context context, boolean notJumpToLauncher) {
        Intent intent = new Intent(context, Calculator.class);
        // Forwarded to the calculator as its not-jump-to-launcher extra; the no-argument override
        // always passes false.
        intent.putExtra(Calculator.EXTRA_NOT_NEED_JUMP_TO_LAUNCHER, notJumpToLauncher);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context needs a new task, so the flag is
            // added only in that case.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void attachListener(Context context, LockCallback callback) {
        GuardHolder.globalListener = callback;
        GuardHolder.activityTracker = ActivityTracker.getInstance(context);
    }

    @Override
    protected int getIconRes() {
        return R.drawable.ic_calculator;
    }

    @Override
    protected int getLabelRes() {
        return R.string.calculator_label;
    }

    @Override
    protected void applyTaskDescriptor(TaskDescriptor descriptor) {
        // Later vault screens get it from checkAccess; only the one in front now is set here.
        Activity activity = GuardHolder.activityTracker != null ? GuardHolder.activityTracker.getResumedActivity() : null;
        if (activity != null) {
            descriptor.applyTo(activity);
        }
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isLockEnabled(Context context) {
        // Reads off until setLockEnabled has stored a value.
        return prefs(context).getBoolean(KEY_LOCK_ENABLED, false);
    }

    @Override
    public void disable(Activity activity) {
        setLockEnabled(activity, false);
    }

    @Override
    public void setLockEnabled(Activity activity, boolean enabled) {
        prefs(activity).edit().putBoolean(KEY_LOCK_ENABLED, enabled).apply();
    }

    @Override
    public boolean isPassed(Activity activity) {
        // Without a PIN nothing passes. With a PIN, the lock being off lets the check pass even
        // uncertified, while a lock that is on needs the inherited certified flag.
        return isPinSet(activity) && (certified || !isLockEnabled(activity));
    }

    /**
     * Without a PIN the guide leads to the PIN setup; with one the calculator asks for it.
     */
    @Override
    public void requestUnlock(Activity activity, boolean notJumpToLauncher) {
        if (!isPinSet(activity)) {
            activity.startActivity(new Intent(activity, GuideActivity.class));
        } else {
            startCalculator(activity, notJumpToLauncher);
        }
    }

    @Override
    public boolean passVaultSilently(Activity activity) {
        // Delegates to the inherited checkAccess and returns its result unchanged.
        return checkAccess(activity);
    }

    @Override
    public boolean isPinSet(Context context) {
        return PinStore.get(context).isSetup();
    }

    @Override
    public void startPinSetup(Activity activity, boolean reset) {
        // The reset flag is passed to the setup screen as an extra.
        activity.startActivity(new Intent(activity, PinSetupActivity.class)
                .putExtra(PinSetupActivity.EXTRA_RESET, reset));
    }
}
