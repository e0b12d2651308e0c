/*
 * Mirrors instance fields of android.app.Activity. Loading G binds each handle to the same-named
 * field, so mToken.get(activity) returns that activity's token; an absent field leaves its handle
 * null.
 */
package com.seltatra.gaia.naked.victims.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;

import com.seltatra.gaia.naked.entity.*;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class ActivityN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.app.Activity");
        public static NakedObject<IBinder> mToken;
        public static NakedObject<Activity> mParent;
        public static NakedObject<Boolean> mFinished;
        public static NakedObject<Integer> mResultCode;
        public static NakedObject<Intent> mResultData;
    }
}
