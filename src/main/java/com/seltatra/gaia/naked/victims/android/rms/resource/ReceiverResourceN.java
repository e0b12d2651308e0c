/*
 * Declares three mirrors of one class, android.rms.resource.ReceiverResource, each bound through
 * tryNake and each typing a field its own way: mWhiteList as a List of strings, mWhiteList as a
 * String array, and mResourceConfig as a plain Object.
 */
package com.seltatra.gaia.naked.victims.android.rms.resource;

import java.util.List;

import com.seltatra.gaia.naked.entity.*;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class ReceiverResourceN {
    public static class D {
        public static class HuaWei {
            public static class CN24 {
                public static Class<?> ORG_CLASS = NakedUtils.tryNake(CN24.class, "android.rms.resource.ReceiverResource");
                /**
                 * Typed as a list here; the next holder binds the same class and types the same
                 * field name as a String array.
                 */
                public static NakedObject<List<String>> mWhiteList;
            }

            public static class CM {
                public static Class<?> ORG_CLASS = NakedUtils.tryNake(CM.class, "android.rms.resource.ReceiverResource");
                public static NakedObject<String[]> mWhiteList;
            }

            public static class CL {
                public static Class<?> ORG_CLASS = NakedUtils.tryNake(CL.class, "android.rms.resource.ReceiverResource");
                public static NakedObject<Object> mResourceConfig;
            }
        }
    }
}
