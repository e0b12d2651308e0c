/*
 * Mirrors instance fields of android.app.ContextImpl. G and K19 bind the same class independently,
 * and each binds only its own handles, so a field missing from the class leaves just that one
 * handle null.
 */
package com.seltatra.gaia.naked.victims.android.app;

import android.content.pm.PackageManager;

import com.seltatra.gaia.naked.entity.*;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class ContextImplN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.app.ContextImpl");
        public static NakedObject<PackageManager> mPackageManager;
        public static NakedObject<String> mBasePackageName;
        public static NakedObject<Object> mPackageInfo;
    }

    public static class K19 {
        public static Class<?> ORG_CLASS = NakedUtils.nake(K19.class, "android.app.ContextImpl");
        public static NakedObject<String> mOpPackageName;
    }
}
