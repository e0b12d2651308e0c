/*
 * Mirrors the internal R$styleable class: Window is the int array of window attributes, and
 * Window_windowShowWallpaper is a static int index into that array.
 */
package com.seltatra.gaia.naked.victims.com.android.internal;

import com.seltatra.gaia.naked.entity.*;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class RN {
    public static class G {
        public static class styleable {
            public static Class<?> ORG_CLASS = NakedUtils.nake(styleable.class, "com.android.internal.R$styleable");
            public static NakedStaticObject<int[]> Window;
            public static NakedStaticInt Window_windowShowWallpaper;
        }
    }
}
