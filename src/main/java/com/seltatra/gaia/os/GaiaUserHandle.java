package com.seltatra.gaia.os;

/**
 * Virtual users of the container: a virtual uid is userId * PER_USER_RANGE + appId, like the
 * platform's UserHandle.
 */
public class GaiaUserHandle {
    public static final int PER_USER_RANGE = 100000;
    public static final GaiaUserHandle USER_ALL = new GaiaUserHandle(-1);

    private static int sMyVuid;

    private final int mHandle;

    public GaiaUserHandle(int handle) {
        mHandle = handle;
    }

    public int getIdentifier() {
        return mHandle;
    }

    public static int getVuserId(int uid) {
        return uid / PER_USER_RANGE;
    }

    public static int getVappId(int uid) {
        return uid % PER_USER_RANGE;
    }

    public static int getVuid(int userId, int appId) {
        return userId * PER_USER_RANGE + appId % PER_USER_RANGE;
    }

    /**
     * Set when a guest process is started with its virtual uid; the host process stays user 0.
     */
    public static void setMyVuid(int vuid) {
        sMyVuid = vuid;
    }

    public static int myVuserId() {
        return getVuserId(sMyVuid);
    }
}
