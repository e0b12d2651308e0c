/*
 * Reads and writes two integer preferences through PrefsHelper: recent mode, which defaults to 0,
 * and notification mode, which defaults to NOTIFICATION_TOTAL. Each getter reads the preferences
 * again, so a change is seen by the next call. Each setter commits with apply, which writes to
 * disk in the background.
 */
package com.seltatra.gaia.client.manager;

import com.seltatra.hide.util.PrefsHelper;

/**
 * The user's choices for the hidden apps: hidden from recents (recent mode 1) and the
 * notification mode (0 = a total, 1 = every notification, 2 = none).
 */
public class ClientSettings {

    /**
     * The setters do not check the range, so any other int is stored exactly as given.
     */
    public static final int NOTIFICATION_TOTAL = 0;
    public static final int NOTIFICATION_EVERY = 1;
    public static final int NOTIFICATION_NONE = 2;

    private static final String KEY_RECENT_MODE = "recent_mode";
    private static final String KEY_NOTIFICATION_MODE = "notification_mode";

    private static final ClientSettings INSTANCE = new ClientSettings();

    public static ClientSettings getInstance() {
        return INSTANCE;
    }

    public int getRecentMode() {
        return PrefsHelper.prefs().getInt(KEY_RECENT_MODE, 0);
    }

    public void setRecentMode(int mode) {
        PrefsHelper.prefs().edit().putInt(KEY_RECENT_MODE, mode).apply();
    }

    public int getNotificationMode() {
        return PrefsHelper.prefs().getInt(KEY_NOTIFICATION_MODE, NOTIFICATION_TOTAL);
    }

    public void setNotificationMode(int mode) {
        PrefsHelper.prefs().edit().putInt(KEY_NOTIFICATION_MODE, mode).apply();
    }
}
