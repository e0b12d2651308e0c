package com.seltatra.gaia.client.ipc;

import android.app.Notification;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a guest's notification (its id and tag, within its package and user) to the id and tag the
 * host posts it under, so guests' notifications do not replace each other.
 */
public class GuestNotificationManager {

    private static final GuestNotificationManager sInstance = new GuestNotificationManager();

    /** The notifications posted for guests, by host tag and id. */
    private final Map<String, Notification> mNotifications = new HashMap<>();

    public static GuestNotificationManager getInstance() {
        return sInstance;
    }

    /** Host ids stay the guest's; the host tag keeps guests apart. */
    public int getNotificationId(int id, String packageName, String tag, int userId) {
        return id;
    }

    public String getNotificationTag(int id, String packageName, String tag, int userId) {
        return packageName + "@" + userId + (tag == null ? "" : ":" + tag);
    }

    public void addNotification(int id, String localTag, String packageName, int userId, Notification notification) {
        synchronized (mNotifications) {
            mNotifications.put(localTag + "#" + id, notification);
        }
    }
}
