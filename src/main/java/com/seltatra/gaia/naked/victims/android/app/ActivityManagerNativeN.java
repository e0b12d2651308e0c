/*
 * Declares reflection handles onto the framework class android.app.ActivityManagerNative: G for
 * its static getDefault method and _N25 for its static gDefault field, each registered through
 * NakedUtils.nake under the same class name.
 */
package com.seltatra.gaia.naked.victims.android.app;

import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.entity.NakedStaticObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class ActivityManagerNativeN {

    public static class G {
        public static Class<?> ORG_CLASS;

        static {
            // getDefault is declared after this block without an initializer, so Java leaves
            // untouched any value it gets while this block runs.
            G.ORG_CLASS = NakedUtils.nake(G.class, "android.app.ActivityManagerNative");
        }

        public static NakedStaticMethod<IInterface> getDefault;
    }

    public static class _N25 {
        public static Class<?> ORG_CLASS;

        static {
            _N25.ORG_CLASS = NakedUtils.nake(_N25.class, "android.app.ActivityManagerNative");
        }

        public static NakedStaticObject<Object> gDefault;
    }
}
