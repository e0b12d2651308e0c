/*
 * Declares a handle for the connected method of android.app.IServiceConnection in the O26 holder,
 * registered through NakedUtils.nake when that holder is first loaded.
 */
package com.seltatra.gaia.naked.victims.android.app;

import android.content.ComponentName;
import android.os.IBinder;

import com.seltatra.gaia.naked.entity.NakedMethod;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class IServiceConnectionN {

    public static class O26 {
        public static Class<?> ORG_CLASS = NakedUtils.nake(O26.class, "android.app.IServiceConnection");

        /**
         * The listed types fix the signature used to find the method: ComponentName, IBinder, then
         * boolean, in that order.
         */
        @NIMethodParams({ComponentName.class, IBinder.class, boolean.class})
        public static NakedMethod<Void> connected;
    }

}
