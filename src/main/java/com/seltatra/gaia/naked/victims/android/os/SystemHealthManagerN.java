/*
 * Mirrors android.os.health.SystemHealthManager, declaring an IInterface-typed handle for its
 * instance field mBatteryStats beside the class bound through NakedUtils.nake.
 */
package com.seltatra.gaia.naked.victims.android.os;

import android.os.IInterface;

import com.seltatra.gaia.naked.entity.*;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class SystemHealthManagerN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.os.health.SystemHealthManager");
        public static NakedObject<IInterface> mBatteryStats;
    }
}
