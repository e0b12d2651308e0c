/*
 * Base of the cells for apps in the container, wrapping their GuestAppInfo. With no info set,
 * requires64Bit gives false and getAbiInfo gives null.
 */
package com.seltatra.hide.bean;

import com.seltatra.gaia.remote.GuestAppInfo;

/**
 * A cell of an app installed in the container.
 */
public abstract class GuestAppItem extends LauncherItem {

    protected GuestAppInfo guestInfo;

    public GuestAppInfo getGuestInfo() {
        return guestInfo;
    }

    public boolean requires64Bit() {
        return guestInfo != null && guestInfo.is64bitOnly();
    }

    public String getAbiInfo() {
        return guestInfo == null ? null : guestInfo.primaryAbi;
    }
}
