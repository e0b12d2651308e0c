/*
 * Mirrors the mPackageName instance field of android.content.ContentResolver, bound when J18
 * initializes. If the class cannot be loaded, nake logs a warning and ORG_CLASS stays null.
 */
package com.seltatra.gaia.naked.victims.android.content;

import com.seltatra.gaia.naked.entity.*;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class ContentResolverN {
    public static class A {
        public static class ContextImpl {
            public static class J18 {
                public static Class<?> ORG_CLASS = NakedUtils.nake(J18.class, "android.content.ContentResolver");
                public static NakedObject<String> mPackageName;
            }
        }
    }
}
