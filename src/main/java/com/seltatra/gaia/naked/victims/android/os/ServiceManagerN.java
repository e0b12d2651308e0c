/*
 * Mirrors ServiceManager by name: getService is declared with a String parameter list through
 * NIMethodParams, and sCache as a static handle on the name-to-IBinder map.
 */
package com.seltatra.gaia.naked.victims.android.os;

import android.os.IBinder;

import com.seltatra.gaia.naked.entity.*;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

import java.util.Map;

public class ServiceManagerN {
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.os.ServiceManager");
        @NIMethodParams({String.class})
        public static NakedStaticMethod<IBinder> getService;
        public static NakedStaticObject<Map<String, IBinder>> sCache;
    }
}
