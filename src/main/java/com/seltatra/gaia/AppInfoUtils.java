package com.seltatra.gaia;

import android.content.pm.ApplicationInfo;
import android.content.pm.ServiceInfo;

import java.util.Arrays;

/** Apk paths of host apps and debug text of infos. */
public class AppInfoUtils {

    /** The apk an installed host app runs from. */
    public static String getApkPath(ApplicationInfo info) {
        return info.publicSourceDir != null ? info.publicSourceDir : info.sourceDir;
    }

    public static String fromApplicationInfo(ApplicationInfo info) {
        return getApkPath(info);
    }

    public static String formatHash(int hash) {
        return Integer.toHexString(hash);
    }

    public static String formatServiceInfo(ServiceInfo info) {
        if (info == null) {
            return "null";
        }
        return info.packageName + "/" + info.name + " process:" + info.processName;
    }

    /** Debug text of a value; arrays show their elements. */
    public static String stringify(Object value) {
        if (value instanceof Object[]) {
            return Arrays.deepToString((Object[]) value);
        }
        return String.valueOf(value);
    }
}
