/*
 * Mirrors the fingerprint service's binder Stub, named with the dollar sign of a nested class, and
 * exposes its static asInterface as a handle typed to return IInterface.
 */
package com.seltatra.gaia.naked.victims.android.hardware.fingerprint;

import android.os.IInterface;

import com.seltatra.gaia.naked.entity.*;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class IFingerprintServiceN {
    public static class G {
        public static class Stub {
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class, "android.hardware.fingerprint.IFingerprintService$Stub");
            public static NakedStaticMethod<IInterface> asInterface;
        }
    }
}
