package com.seltatra.gaia.server;

import android.os.IInterface;

/** Whether the process behind a client interface is still there. */
public class ConnectionChecker {

    public static boolean isConnectionAlive(IInterface connection) {
        return connection != null && connection.asBinder() != null && connection.asBinder().isBinderAlive();
    }
}
