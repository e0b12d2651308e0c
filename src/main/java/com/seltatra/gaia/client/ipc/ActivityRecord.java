package com.seltatra.gaia.client.ipc;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * A guest activity started in this process, filed under its token.
 */
public class ActivityRecord {
    public ActivityInfo info;
    public Activity activity;
}
