package com.seltatra.gaia.server.pm;

import android.content.Context;

/**
 * The virtual users of the container. Only the owner, user 0, exists: nothing in the container
 * creates or removes users.
 */
public class UserManager {

    private static UserManager sInstance;

    private final Object mPackagesLock;
    private final int[] mUserIds = new int[]{0};

    public UserManager(Context context, PackageManagerService pm, Object packagesLock, PackageCache cache) {
        mPackagesLock = packagesLock;
        sInstance = this;
    }

    public static UserManager get() {
        return sInstance;
    }

    public static UserManager getInstance() {
        return sInstance;
    }

    public int[] getUserIds() {
        synchronized (mPackagesLock) {
            return mUserIds.clone();
        }
    }

    public boolean exists(int userId) {
        synchronized (mPackagesLock) {
            for (int id : mUserIds) {
                if (id == userId) return true;
            }
            return false;
        }
    }
}
