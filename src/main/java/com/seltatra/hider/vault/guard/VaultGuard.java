/*
 * The lock contract for the vault: registering with a LockCallback, the lock's on/off state,
 * per-activity access checks and certification release, plus PIN setup and unlock requests.
 * VaultProvider hands out a CalculatorLockGuard as the shared implementation.
 */
package com.seltatra.hider.vault.guard;

import android.app.Activity;
import android.content.Context;

public interface VaultGuard {
    void register(Context context,LockCallback callback);

    boolean isLockEnabled(Context context);

    void setTaskDescription(Context context,int labelRes,int iconRes);

    boolean checkAccess(Activity activity);

    void release();

    void unregister(Context context);

    void disable(Activity activity);

    void setLockEnabled(Activity activity,boolean enabled);

    boolean isPassed(Activity activity);

    void requestUnlock(Activity activity,boolean notJumpToLauncher);

    boolean passVaultSilently(Activity activity);

    boolean isPinSet(Context context);

    void startPinSetup(Activity activity,boolean reset);
}
