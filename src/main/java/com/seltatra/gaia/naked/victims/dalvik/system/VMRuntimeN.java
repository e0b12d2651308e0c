/*
 * Reports whether the VM runs 64-bit: G mirrors VMRuntime with a static getRuntime and an instance
 * is64Bit, and Util calls is64Bit on the runtime object that getRuntime returns.
 */
package com.seltatra.gaia.naked.victims.dalvik.system;

import com.seltatra.gaia.naked.entity.*;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class VMRuntimeN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.tryNake(G.class, "dalvik.system.VMRuntime");
        public static NakedStaticMethod<Object> getRuntime;
        public static NakedMethod<Boolean> is64Bit;
    }

    public static class Util {
        public static boolean isRunning64BitVM() {
            // Both handles must be non-null; if either is missing, the platform's Process.is64Bit
            // answers instead.
            if (G.getRuntime != null && G.is64Bit != null) {
                return G.is64Bit.call(G.getRuntime.call());
            }
            return android.os.Process.is64Bit();
        }
    }
}
