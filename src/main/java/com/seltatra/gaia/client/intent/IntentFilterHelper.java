package com.seltatra.gaia.client.intent;

import android.content.Intent;

import com.seltatra.gaia.GaiaConstants.VirtualIntentActions;

import java.util.HashMap;
import java.util.Map;

/**
 * The container's one action mapping: broadcasts a guest must not receive from the system (package
 * and user changes) travel inside the host under their "virtual." actions, and are turned back to
 * the system action when delivered to the guest.
 */
public class IntentFilterHelper {
    private static final String VIRTUAL_PREFIX = "virtual.";
    private static final Map<String, String> sVirtualActions = new HashMap<>();

    static {
        for (String virtualAction : new String[]{VirtualIntentActions.PACKAGE_ADDED, VirtualIntentActions.PACKAGE_REMOVED,
                VirtualIntentActions.PACKAGE_CHANGED, VirtualIntentActions.USER_ADDED, VirtualIntentActions.USER_REMOVED,
                VirtualIntentActions.USER_CHANGED, VirtualIntentActions.USER_STARTED, VirtualIntentActions.USER_STARTING,
                VirtualIntentActions.USER_STOPPING, VirtualIntentActions.LOGIN_ACCOUNTS_CHANGED}) {
            sVirtualActions.put(virtualAction.substring(VIRTUAL_PREFIX.length()), virtualAction);
        }
    }

    /** The host-side action for a guest action, or null when the action travels as it is. */
    public static String getVirtualAction(String action) {
        return action == null ? null : sVirtualActions.get(action);
    }

    /** Puts a guest broadcast under its host-side action. */
    public static void filter(Intent intent) {
        String virtualAction = getVirtualAction(intent.getAction());
        if (virtualAction != null) {
            intent.setAction(virtualAction);
        }
    }

    /** The guest action for a host-side action, or null when it is not a mapped one. */
    public static String mapAction(String action) {
        if (action != null && sVirtualActions.containsValue(action)) {
            return action.substring(VIRTUAL_PREFIX.length());
        }
        return null;
    }
}
