/*
 * Mirrors the drop box manager service's binder Stub by its nested name and exposes its static
 * asInterface as a handle typed to return IInterface.
 */
package com.seltatra.gaia.naked.victims.com.android.internal.os;

import android.os.IInterface;

import com.seltatra.gaia.naked.entity.*;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class IDropBoxManagerServiceN {
    public static class G {
        public static class Stub {
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class, "com.android.internal.os.IDropBoxManagerService$Stub");
            public static NakedStaticMethod<IInterface> asInterface;
        }
    }
}
