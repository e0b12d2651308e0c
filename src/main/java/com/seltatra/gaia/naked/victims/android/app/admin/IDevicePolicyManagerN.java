/*
 * Mirrors the nested Stub class, named by its binary name. asInterface has no parameter
 * annotation, so it binds to the first declared method of that name.
 */
package com.seltatra.gaia.naked.victims.android.app.admin;

import android.os.IInterface;

import com.seltatra.gaia.naked.entity.*;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class IDevicePolicyManagerN {
    public static class G {
        public static class Stub {
            public static Class<?> ORG_CLASS = NakedUtils.nake(Stub.class, "android.app.admin.IDevicePolicyManager$Stub");
            public static NakedStaticMethod<IInterface> asInterface;
        }
    }
}
