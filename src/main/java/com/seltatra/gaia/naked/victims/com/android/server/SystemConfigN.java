/*
 * Mirrors SystemConfig through tryNake: getInstance is static, while getSharedLibraries is an
 * instance method that takes the object getInstance returns as its receiver.
 */
package com.seltatra.gaia.naked.victims.com.android.server;

import java.util.Map;

import com.seltatra.gaia.naked.entity.*;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class SystemConfigN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.tryNake(G.class, "com.android.server.SystemConfig");
        public static NakedStaticMethod<Object> getInstance;
        public static NakedMethod<Map<String, String>> getSharedLibraries;
    }
}
