/*
 * Tracks one service: its info, hosting process, start and foreground state, and its Bindings, one
 * per distinct binding intent, each holding client connections. addConnection finds the Binding
 * whose intent filter-equals the given one, creates one when none does, and adds the connection.
 * Each connection added this way gets a death recipient that removes it when its binder dies. The
 * record is itself a Binder, and toString shows its identity hash as the token.
 */
package com.seltatra.gaia.server.internal;

import android.app.IServiceConnection;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.seltatra.gaia.AppInfoUtils;
import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.server.ConnectionChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ServiceRecord extends Binder {
    private static final String TAG = GaiaConstants.getTagForClass(ServiceRecord.class);
    /**
     * Methods that iterate or add to this list synchronize on it.
     */
    public final List<Binding> bindings;
    public ServiceInfo serviceInfo;
    public ProcessRecord process;
    public long activeSince;
    public long lastActivityTime;
    public int startId;
    public int foregroundId;
    public boolean started;
    public Notification foregroundNotification;

    public ServiceRecord() {
        bindings = new ArrayList<>();
        started = false;
    }

    @Override
    public String toString() {
        return "(token:" + AppInfoUtils.formatHash(System.identityHashCode(this))
                + ", startId:" + startId
                + ", started:" + started
                + ", bindingsNum:" + bindings.size()
                + ", serviceInfo:" + AppInfoUtils.formatServiceInfo(serviceInfo)
                + ", process:" + process
                + ")";
    }

    /**
     * True when any binding holds a connection with the same underlying binder.
     */
    public boolean hasConnection(IServiceConnection c) {
        synchronized (bindings) {
            for (Binding binding : bindings) {
                if (binding.hasConnection(c)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getBindingCount() {
        return bindings.size();
    }

    /**
     * A connection bound through two different intents is counted once for each binding.
     */
    int getConnectionCount() {
        synchronized (bindings) {
            int totalCount = 0;
            for (Binding binding : bindings) {
                totalCount += binding.connections.size();
            }
            return totalCount;
        }
    }

    /**
     * filterEquals ignores extras, so intents differing only in extras share one Binding.
     */
    Binding findBinding(Intent service) {
        synchronized (bindings) {
            for (Binding binding : bindings) {
                if (binding.filter.filterEquals(service)) {
                    return binding;
                }
            }
        }
        return null;
    }

    /**
     * The lookup and the add take the lock separately; the connection is added outside the
     * bindings lock.
     */
    void addConnection(Intent service, IServiceConnection connection) {
        Binding binding = findBinding(service);
        if (binding == null) {
            binding = new Binding();
            binding.filter = service;
            synchronized (bindings) {
                bindings.add(binding);
            }
        }
        binding.addConnection(connection);
    }

    public static class Binding {
        /**
         * The intent that created this binding; findBinding matches later intents against it.
         */
        Intent filter;
        public IBinder binder;
        /**
         * A synchronized list. Iterating it still needs an explicit lock on the list, as
         * hasConnection, removeConnection and pruneDeadConnections do.
         */
        public final List<IServiceConnection> connections;
        public boolean bound;

        public Binding() {
            connections = Collections.synchronizedList(new ArrayList<IServiceConnection>());
            bound = false;
        }

        public boolean hasConnection(IServiceConnection connection) {
            synchronized (connections) {
                for (IServiceConnection c : connections) {
                    // Compares the underlying binders, so separate proxy objects for the same
                    // remote connection count as one.
                    if (c.asBinder() == connection.asBinder()) {
                        return true;
                    }
                }
            }
            return false;
        }

        public void addConnection(IServiceConnection connection) {
            // The connection is added before linkToDeath. If linking throws because the client
            // already died, the entry stays until pruneDeadConnections removes it. The check and
            // the add hold the list's lock together.
            synchronized (connections) {
                if (!hasConnection(connection)) {
                    connections.add(connection);
                    try {
                        // The recipient is tied to this binding and connection, so a death removes
                        // the connection only from here.
                        connection.asBinder().linkToDeath(new ConnectionDeathRecipient(this, connection), 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.info(TAG, "connection already exist in record");
                }
            }
        }

        /**
         * Removes every entry sharing the connection's binder, not just the first.
         */
        public void removeConnection(IServiceConnection connection) {
            synchronized (connections) {
                Iterator<IServiceConnection> it = connections.iterator();
                while (it.hasNext()) {
                    IServiceConnection c = it.next();
                    if (c.asBinder() == connection.asBinder()) {
                        it.remove();
                    }
                }
            }
        }

        /**
         * Prunes connections that are null or whose remote process is already dead.
         */
        public void pruneDeadConnections() {
            synchronized (connections) {
                Iterator<IServiceConnection> it = connections.iterator();
                while (it.hasNext()) {
                    IServiceConnection c = it.next();

                    // Entries are removed when null, when they have no binder, or when
                    // ConnectionChecker.isConnectionAlive reports them not alive.
                    if (c == null || c.asBinder() == null || !ConnectionChecker.isConnectionAlive(c)) {
                        it.remove();
                    }
                }
            }
        }

    }

    /**
     * Removes a dead client's connection from the binding it was added to.
     */
    private static class ConnectionDeathRecipient implements IBinder.DeathRecipient {
        private final Binding binding;
        private final IServiceConnection connection;

        private ConnectionDeathRecipient(Binding binding, IServiceConnection connection) {
            this.binding = binding;
            this.connection = connection;
        }

        @Override
        public void binderDied() {
            binding.removeConnection(connection);
            // Unlinks after the removal, so the binder no longer holds this recipient.
            connection.asBinder().unlinkToDeath(this, 0);
        }
    }
}
