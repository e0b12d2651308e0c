package com.seltatra.gaia.helper.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.ServiceInfo;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.intent.IntentFilterHelper;

/** Component names and broadcast intents of guest components. */
public class ComponentUtils {

    public static ComponentName toComponentName(ComponentInfo info) {
        return new ComponentName(info.packageName, info.name);
    }

    public static boolean isSameComponent(ServiceInfo a, ServiceInfo b) {
        return a != null && b != null
                && a.packageName.equals(b.packageName) && a.name.equals(b.name);
    }

    /** The process a service runs in: its own process name, else its package's. */
    public static String getProcessName(ServiceInfo info) {
        return info.processName != null ? info.processName : info.packageName;
    }

    /**
     * A copy of a guest broadcast the host can deliver to the receivers standing in for guest
     * receivers: the target package (of setPackage or of the component) moves into the
     * "_GAIA|_target_pkg_" extra that those receivers check, since no real package of that name
     * would receive it. The guest's own intent and component go along for the dispatch to the guest.
     */
    public static Intent redirectBroadcastIntent(Intent intent, int uid) {
        Intent redirected = new Intent(intent);
        redirected.putExtra(GaiaConstants.ExtraKeys.INTENT_KEY, new Intent(intent));
        redirected.putExtra(GaiaConstants.ExtraKeys.COMPONENT_KEY, intent.getComponent());
        String targetPkg = intent.getPackage();
        ComponentName component = intent.getComponent();
        if (component != null) {
            targetPkg = component.getPackageName();
            redirected.setComponent(null);
        }
        if (targetPkg != null) {
            redirected.putExtra(GaiaConstants.ExtraKeys.TARGET_PKG_KEY, targetPkg);
            redirected.setPackage(null);
        }
        return redirected;
    }

    /**
     * The intent the host sends for a guest's broadcast to userId; null when it has no action, as
     * the standing-in receivers only match by action.
     */
    public static Intent wrapBroadcastIntent(Intent intent, int userId) {
        if (intent.getAction() == null) {
            return null;
        }
        Intent wrapped = redirectBroadcastIntent(intent, -1);
        IntentFilterHelper.filter(wrapped);
        wrapped.putExtra(GaiaConstants.ExtraKeys.USER_ID_KEY, userId);
        return wrapped;
    }
}
