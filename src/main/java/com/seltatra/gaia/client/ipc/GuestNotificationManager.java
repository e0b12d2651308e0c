package com.seltatra.gaia.client.ipc;

import android.app.Notification;

import com.seltatra.gaia.client.manager.ClientSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a guest's notification (its id and tag, within its package and user) to the id and tag the
 * host posts it under, after the user's notification mode: with "every" guests' notifications do not
 * replace each other, with "a total" they share one entry, with "none" nothing is posted.
 */
public class GuestNotificationManager {

    private static final GuestNotificationManager sInstance = new GuestNotificationManager();

    /** The host tag all guests' notifications share in the mode "a total". */
    private static final String TOTAL_TAG = "guests";

    /** The notifications posted for guests, by host tag and id. */
    private final Map<String, Notification> mNotifications = new HashMap<>();

    public static GuestNotificationManager getInstance() {
        return sInstance;
    }

    /** Host ids stay the guest's (one id in the mode "a total"); the host tag keeps guests apart. */
    public int getNotificationId(int id, String packageName, String tag, int userId) {
        return ClientSettings.getInstance().getNotificationMode() == ClientSettings.NOTIFICATION_TOTAL ? 0 : id;
    }

    public String getNotificationTag(int id, String packageName, String tag, int userId) {
        if (ClientSettings.getInstance().getNotificationMode() == ClientSettings.NOTIFICATION_TOTAL) {
            return TOTAL_TAG;
        }
        return packageName + "@" + userId + (tag == null ? "" : ":" + tag);
    }

    /** Keeps the notification and says whether the host posts it (not in the mode "none"). */
    public boolean addNotification(int id, String localTag, String packageName, int userId, Notification notification) {
        if (ClientSettings.getInstance().getNotificationMode() == ClientSettings.NOTIFICATION_NONE) {
            return false;
        }
        synchronized (mNotifications) {
            mNotifications.put(localTag + "#" + id, notification);
        }
        return true;
    }
}
