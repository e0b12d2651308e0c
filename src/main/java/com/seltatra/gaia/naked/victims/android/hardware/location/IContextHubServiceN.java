/*
 * Mirrors the context hub service's binder Stub through NakedUtils.tryNake instead of nake, with a
 * static asInterface handle typed to return IInterface.
 */
package com.seltatra.gaia.naked.victims.android.hardware.location;

import android.os.IInterface;

import com.seltatra.gaia.naked.entity.*;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class IContextHubServiceN {
    public static class C {
        public static class Stub {
            public static Class<?> ORG_CLASS = NakedUtils.tryNake(Stub.class, "android.hardware.location.IContextHubService$Stub");
            public static NakedStaticMethod<IInterface> asInterface;
        }
    }
}
