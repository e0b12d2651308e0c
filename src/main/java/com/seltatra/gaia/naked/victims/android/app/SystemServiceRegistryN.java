/*
 * Mirrors android.app.SystemServiceRegistry: SYSTEM_SERVICE_FETCHERS reads the real class's static
 * map of the same name.
 */
package com.seltatra.gaia.naked.victims.android.app;

import com.seltatra.gaia.naked.entity.NakedStaticObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

import java.util.Map;

public class SystemServiceRegistryN {
    public static class N {
        public static Class<?> ORG_CLASS = NakedUtils.nake(N.class, "android.app.SystemServiceRegistry");
        public static NakedStaticObject<Map<String, Object>> SYSTEM_SERVICE_FETCHERS;

        public static class ServiceFetcherN {
            /**
             * Declares no handles, so only ORG_CLASS is set, naming the nested class by its binary
             * name with $.
             */
            public static Class<?> ORG_CLASS = NakedUtils.nake(ServiceFetcherN.class, "android.app.SystemServiceRegistry$ServiceFetcher");
        }
    }
}
