package com.seltatra.gaia.helper.compat;

import android.content.Intent;
import android.os.IBinder;

import com.seltatra.gaia.helper.utils.Reflector;

/** Finishes an activity by token through the system activity manager, handing on its result. */
public class ActivityResultHelper {
    public static boolean finishActivity(IBinder token, int resultCode, Intent data) {
        Object am = Reflector.on("android.app.ActivityManager").call("getService");
        return (Boolean) Reflector.on(am).call("finishActivity", token, resultCode, data, 0);
    }
}
