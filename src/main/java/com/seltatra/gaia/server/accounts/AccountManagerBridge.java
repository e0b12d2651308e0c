package com.seltatra.gaia.server.accounts;

/**
 * Tells the container's account side that the set of guest packages changed. The container keeps
 * no virtual accounts, so there is nothing to refresh.
 */
public class AccountManagerBridge {

    private static final AccountManagerBridge sInstance = new AccountManagerBridge();

    public static AccountManagerBridge get() {
        return sInstance;
    }

    public void notifyPackagesChanged(String[] packages) {
    }
}
