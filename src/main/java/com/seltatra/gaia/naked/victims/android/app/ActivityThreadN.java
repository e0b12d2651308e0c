/*
 * Collects typed reflection handles onto android.app.ActivityThread and its inner classes H,
 * ProviderClientRecord, ActivityClientRecord, AppBindData, ResultData and ProviderKey. Each nested
 * holder passes itself and a framework class name to NakedUtils.nake or NakedUtils.tryNake in a
 * static initializer. Its other static fields name the fields, methods and constructors to reach,
 * with parameter lists given by NIMethodParams or NIMethodNakedParams. Util wraps the handles
 * whose argument layout depends on the platform level or whose binding may be missing.
 */
package com.seltatra.gaia.naked.victims.android.app;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;

import com.seltatra.gaia.AppInfoUtils;
import com.seltatra.gaia.naked.entity.NakedConstructor;
import com.seltatra.gaia.naked.entity.NakedMethod;
import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.entity.NakedStaticInt;
import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.entity.NakedStaticObject;
import com.seltatra.gaia.naked.marks.NIMethodNakedParams;
import com.seltatra.gaia.naked.marks.NIMethodParams;
import com.seltatra.gaia.naked.utils.NakedUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ActivityThreadN {

    /**
     * Instance handles such as NakedObject and NakedMethod take an ActivityThread object as
     * receiver. sPackageManager and currentActivityThread are static handles and need none.
     */
    public static class G {
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, "android.app.ActivityThread");

        public static NakedObject<Instrumentation> mInstrumentation;
        public static NakedObject<Object> mBoundApplication;

        public static NakedObject<Application> mInitialApplication;

        @NIMethodParams({IBinder.class, String.class, int.class, int.class, Intent.class})
        public static NakedMethod<Void> sendActivityResult;

        public static NakedStaticObject<IInterface> sPackageManager;

        /**
         * Declared as a raw NakedStaticMethod, so its result carries no type for callers.
         */
        public static NakedStaticMethod currentActivityThread;

        public static NakedObject<Handler> mH;

        public static NakedObject<Map<String, WeakReference<?>>> mPackages;

        public static NakedMethod<String> getProcessName;

        public static NakedMethod<Object> installProvider;

        public static NakedObject<Map> mProviderMap;

        public static NakedMethod<Handler> getHandler;

        public static NakedMethod<Binder> getApplicationThread;

        /**
         * H exposes the message codes of the inner handler class as static int handles, read at
         * run time rather than written as constants here.
         */
        public static class H {

            public static Class<?> ORG_CLASS = NakedUtils.nake(H.class, "android.app.ActivityThread$H");

            public static NakedStaticInt CREATE_SERVICE;

            public static NakedStaticInt SERVICE_ARGS;

            public static NakedStaticInt STOP_SERVICE;

            public static NakedStaticInt BIND_SERVICE;

            public static NakedStaticInt UNBIND_SERVICE;

            public static NakedStaticInt SCHEDULE_CRASH;

            public static NakedStaticInt LAUNCH_ACTIVITY;

        }

        public static class ProviderClientRecord {
            public static Class<?> ORG_CLASS = NakedUtils.nake(ProviderClientRecord.class, "android.app.ActivityThread" +
                    "$ProviderClientRecord");

            /**
             * Parameters are named by class-name strings rather than class literals, because
             * ActivityThread and IContentProvider cannot be referenced as literals from app code.
             */
            @NIMethodNakedParams({"android.app.ActivityThread", "java.lang.String", "android.content.IContentProvider",
                    "android.content.ContentProvider"})
            public static NakedConstructor<?> ctor;

            public static NakedObject<String> mName;

            public static NakedObject<IInterface> mProvider;

        }

        public static class ActivityClientRecord {
            public static Class<?> ORG_CLASS = NakedUtils.nake(ActivityClientRecord.class, "android.app.ActivityThread" +
                    "$ActivityClientRecord");

            public static NakedObject<IBinder> token;

            public static NakedObject<Intent> intent;

            public static NakedObject<ActivityInfo> activityInfo;

            public static NakedObject<Activity> activity;
        }

        public static class AppBindData {
            public static Class<?> ORG_CLASS = NakedUtils.nake(AppBindData.class, "android.app.ActivityThread$AppBindData");

            public static NakedObject<List<ProviderInfo>> providers;

            public static NakedObject<ApplicationInfo> appInfo;

            public static NakedObject<Object> info;

            public static NakedObject<String> processName;

            public static NakedObject<ComponentName> instrumentationName;
        }
    }

    public static class J {
        public static class ProviderClientRecord {
            public static Class<?> ORG_CLASS = NakedUtils.nake(ProviderClientRecord.class, "android.app.ActivityThread" +
                    "$ProviderClientRecord");

            public static NakedObject<IInterface> mProvider;

            public static NakedObject<Object> mHolder;

        }

    }

    public static class J17 {
        public static class ProviderKey {
            public static Class<?> ORG_CLASS = NakedUtils.nake(ProviderKey.class, "android.app.ActivityThread" +
                    "$ProviderKey");

            @NIMethodParams({String.class, int.class})
            public static NakedConstructor<?> ctor;

        }
    }

    public static class N {
        public static Class<?> ORG_CLASS = NakedUtils.nake(N.class, "android.app.ActivityThread");

        /**
         * N and C both target performNewIntents. N uses the three-argument form ending in a
         * boolean, C the two-argument form, so a caller must use the holder whose list matches the
         * running platform.
         */
        @NIMethodParams({IBinder.class, List.class, boolean.class})
        public static NakedMethod<Void> performNewIntents;
    }

    public static class C {
        /**
         * C is bound with tryNake, and Util treats C.ResultData.ORG_CLASS and its field handles as
         * possibly null, falling back instead of failing.
         */
        public static Class<?> ORG_CLASS = NakedUtils.tryNake(C.class, "android.app.ActivityThread");

        @NIMethodParams({IBinder.class, List.class})
        public static NakedMethod<Void> performNewIntents;

        public static class ResultData {
            public static Class<?> ORG_CLASS = NakedUtils.tryNake(ResultData.class, "android.app.ActivityThread" +
                    "$ResultData");

            public static NakedObject<IBinder> token;

            public static NakedObject<Object> results;
        }
    }

    public static class Util {
        /**
         * The arguments are reordered for the call: holder goes before providerInfo, followed by
         * fixed false and true flags.
         */
        public static Object installProvider(Object activityThread, Context context, ProviderInfo providerInfo, Object holder) {
            // API 15 and below take one trailing boolean fewer
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                return G.installProvider.call(activityThread, context, holder, providerInfo, false, true);
            }
            // From API 16 upward the call carries three trailing booleans: false, true, true. For
            // example, SDK_INT 15 takes the branch above and 16 lands here.
            return G.installProvider.call(activityThread, context, holder, providerInfo, false, true, true);
        }

        /**
         * When the results handle is unbound, returns a new empty LinkedList so callers can
         * iterate without a null check. Otherwise the field value is returned through an unchecked
         * cast.
         */
        public static List<Object> getResultsOfResultData(Object resultData) {
            if (C.ResultData.results == null) {
                return new LinkedList<>();
            }
            return (List<Object>) C.ResultData.results.get(resultData);
        }

        /**
         * Does nothing when the handle is unbound, matching the getter's empty-list fallback.
         */
        public static void setResultsOfResultData(Object resultData, List<Object> results) {
            if (C.ResultData.results == null) {
                return;
            }
            C.ResultData.results.set(resultData, results);
        }

        /**
         * Returns false for a null argument or an unresolved class. ORG_CLASS is checked first so
         * isInstance is never called on null.
         */
        public static boolean isInstanceOfResultData(Object resultData) {
            return resultData != null && C.ResultData.ORG_CLASS != null && C
                    .ResultData.ORG_CLASS.isInstance(resultData);
        }

        /**
         * Lists only the fields whose handles are bound. With neither bound the result is
         * "(_class:android.app.ActivityThread$ResultData)". With only token bound it becomes
         * "(_class:android.app.ActivityThread$ResultData, token:X)".
         */
        public static String toStringResultData(Object resultData) {
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            sb.append("_class:android.app.ActivityThread$ResultData, ");
            if (null != C.ResultData.token)
                sb.append("token:").append(C.ResultData.token.get(resultData)).append(", ");
            if (null != C.ResultData.results)
                sb.append("results:").append(AppInfoUtils.stringify(C.ResultData.results.get(resultData))).append(", ");
            // Each part ends in a comma and space, so the last separator is cut before the closing
            // parenthesis.
            if (sb.length() > 2 && sb.substring(sb.length() - 2).equals(", "))
                sb.delete(sb.length() - 2, sb.length());
            sb.append(")");
            return sb.toString();
        }

    }
}
