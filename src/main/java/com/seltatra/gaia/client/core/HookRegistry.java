/*
 * Keeps one instance of each hook class, made through its no-argument constructor, and installs
 * it; a later request for a known hook reinstalls it only when its needsRestore reports the hook
 * displaced. injectAll runs the fixed list of system-service hooks one after another, and getHook
 * hands back the stored instance, or null for a class never injected.
 */
package com.seltatra.gaia.client.core;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.hook.contexthub.ContextHubServiceHook;
import com.seltatra.gaia.client.hook.devicepolicy.DevicePolicyServiceHook;
import com.seltatra.gaia.client.hook.display.DisplayManagerHook;
import com.seltatra.gaia.client.hook.download.DownloadServiceHook;
import com.seltatra.gaia.client.hook.dropbox.DropBoxServiceHook;
import com.seltatra.gaia.client.hook.fingerprint.FingerprintServiceHook;
import com.seltatra.gaia.client.hook.graphicsstats.GraphicsStatsServiceHook;
import com.seltatra.gaia.client.hook.systemhealth.SystemHealthServiceHook;
import com.seltatra.gaia.client.inject.Injectable;
import com.seltatra.gaia.helper.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/** The hooks of a guest process: each created and installed once, found again by its class. */
public class HookRegistry {
    private static final String TAG = GaiaConstants.getTagForClass(HookRegistry.class);
    private static final HookRegistry sInstance = new HookRegistry();
    /**
     * Keyed by the hook's class; every read and write goes through the synchronized methods.
     */
    private final Map<Class<?>, Injectable> hooks = new HashMap<>();

    public static HookRegistry getInstance() {
        return sInstance;
    }

    /** Installs every system-service hook of client/hook; called when a guest process starts. */
    public void injectAll() {
        injectHook(ContextHubServiceHook.class);
        injectHook(DevicePolicyServiceHook.class);
        injectHook(DisplayManagerHook.class);
        injectHook(DownloadServiceHook.class);
        injectHook(DropBoxServiceHook.class);
        injectHook(FingerprintServiceHook.class);
        injectHook(GraphicsStatsServiceHook.class);
        injectHook(SystemHealthServiceHook.class);
    }

    /** Creates and installs the hook unless it is in place; reinstalls it when it was displaced. */
    public synchronized void injectHook(Class<? extends Injectable> type) {
        try {
            Injectable hook = hooks.get(type);
            if (hook == null) {
                // The hook is stored before install runs, so if install throws, a later call
                // reuses this instance and asks needsRestore instead of making a new one.
                hook = type.newInstance();
                hooks.put(type, hook);
            } else if (!hook.needsRestore()) {
                return;
            }
            hook.install();
        } catch (Throwable e) {
            // Any failure is only logged, so one broken hook does not stop injectAll from
            // installing the rest.
            Logger.error(TAG, "injectHook " + type.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends Injectable> T getHook(Class<T> type) {
        // The cast holds because each entry is stored under its own class.
        return (T) hooks.get(type);
    }
}
