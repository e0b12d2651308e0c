/*
 * Mirrors the graphics stats binder Stub, named with the dollar sign of a nested class, and
 * exposes its static asInterface as a handle typed to return IInterface.
 */
package com.seltatra.gaia.naked.victims.android.view;

import android.os.IInterface;

import com.seltatra.gaia.naked.entity.*;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class IGraphicsStatsN {
    public static class G {
        public static class Stub {
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class, "android.view.IGraphicsStats$Stub");
            public static NakedStaticMethod<IInterface> asInterface;
        }
    }
}
