/*
 * Mirrors DisplayManagerGlobal by name: ORG_CLASS is bound through NakedUtils.nake, with a static
 * handle for getInstance and an IInterface-typed handle for the instance field mDm.
 */
package com.seltatra.gaia.naked.victims.android.hardware.display;

import android.os.IInterface;

import com.seltatra.gaia.naked.entity.*;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class DisplayManagerGlobalN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.hardware.display.DisplayManagerGlobal");
        public static NakedStaticMethod<Object> getInstance;
        public static NakedObject<IInterface> mDm;
    }
}
