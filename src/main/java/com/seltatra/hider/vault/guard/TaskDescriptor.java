package com.seltatra.hider.vault.guard;

import android.app.Activity;
import android.app.ActivityManager;

/**
 * The recents entry of a vault screen: the guard's own (calculator) label and icon while the lock
 * is on, the app's otherwise.
 */
public class TaskDescriptor {
    private final ActivityManager.TaskDescription description;
    private final ActivityManager.TaskDescription ownDescription;
    private final int lockFlag;

    public TaskDescriptor(ActivityManager.TaskDescription description,
                          ActivityManager.TaskDescription ownDescription, int lockFlag) {
        this.description = description;
        this.ownDescription = ownDescription;
        this.lockFlag = lockFlag;
    }

    public void applyTo(Activity activity) {
        activity.setTaskDescription(lockFlag == 1 ? ownDescription : description);
    }
}
