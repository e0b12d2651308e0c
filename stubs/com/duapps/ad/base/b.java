// Stand-in for the DAP ("DU Ad Platform") SDK start-up entry (com.duapps.ad.base.b), which is not
// served anywhere. The network is not rebuilt: starting it only keeps the given settings.
package com.duapps.ad.base;

import android.content.Context;

public class b {
    static boolean debug;
    static String config;

    public static void a(Context context, boolean debugMode) {
        debug = debugMode;
    }

    public static void a(Context context) {
    }

    public static void a(Context context, String configJson) {
        config = configJson;
    }
}
