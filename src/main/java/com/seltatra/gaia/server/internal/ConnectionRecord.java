/*
 * Holds one client connection reached through an AppBindRecord, together with the bind flags it
 * was made with and a linked marker that starts false.
 */
package com.seltatra.gaia.server.internal;

import android.app.IServiceConnection;

/**
 * Record of a single {@link android.content.Context#bindService
 * Context.bindService()} connection.
 */
final class ConnectionRecord {

    final AppBindRecord record;
    final IServiceConnection connection;
    final int flags;
    boolean linked;

    ConnectionRecord(AppBindRecord record, IServiceConnection connection, int flags) {
        this.record = record;
        this.connection = connection;
        this.flags = flags;
    }
}
