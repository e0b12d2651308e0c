/*
 * Mirrors one instance field of android.app.LoadedApk through tryNake, so a missing class leaves
 * ORG_CLASS null with no warning. Either way, callers must null-check mReceiverResource.
 */
package com.seltatra.gaia.naked.victims.android.app;

import com.seltatra.gaia.naked.entity.*;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class LoadedApkN {
    public static class D {
        public static class HuaWei {
            public static class C {
                public static Class<?> ORG_CLASS = NakedUtils.tryNake(C.class, "android.app.LoadedApk");
                public static NakedObject<Object> mReceiverResource;
            }
        }
    }
}
