/*
 * Mirrors ApplicationInfo by name: ORG_CLASS is bound through NakedUtils.nake, and a String-typed
 * handle is declared for primaryCpuAbi.
 */
package com.seltatra.gaia.naked.victims.android.content.pm;

import com.seltatra.gaia.naked.entity.*;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class ApplicationInfoN {
    public static class L21 {
        public static Class<?> ORG_CLASS = NakedUtils.nake(L21.class, "android.content.pm.ApplicationInfo");
        public static NakedObject<String> primaryCpuAbi;
    }
}
