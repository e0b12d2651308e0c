package com.seltatra.hider.vault.guard;

import com.seltatra.lifecycle.ActivityTracker;

/**
 * What the calculator reaches without a guard at hand: the listener the PIN certifies through,
 * and the tracker of vault screens.
 */
public class GuardHolder {
    public static LockCallback globalListener;
    public static ActivityTracker activityTracker;
}
