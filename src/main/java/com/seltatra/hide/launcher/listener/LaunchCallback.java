package com.seltatra.hide.launcher.listener;

/**
 * Told when a hidden app could not be started.
 */
public interface LaunchCallback {
    void onLaunchFailed(int error);
}
