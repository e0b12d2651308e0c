/*
 * Binds asInterface to the first method of that name declared by
 * android.content.ContentProviderNative or a superclass; no parameter types are given.
 */
package com.seltatra.gaia.naked.victims.android.content;

import android.os.IInterface;

import com.seltatra.gaia.naked.entity.*;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class ContentProviderNativeN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.content.ContentProviderNative");
        public static NakedStaticMethod<IInterface> asInterface;
    }
}
