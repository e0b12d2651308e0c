/*
 * Keeps one IServiceConnection binder per pair of context and ServiceConnection in a process-wide
 * map, so the same pair always gets the same binder, and removeDelegate can find it again. Server
 * callbacks arrive on a binder thread and are reposted to the main looper. There they become
 * onBindingDied, onServiceDisconnected or onServiceConnected on the guest's connection.
 */
package com.seltatra.gaia.client.hook.secondary;

import android.app.IServiceConnection;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** The binder the container server calls back for a guest's ServiceConnection, one per context and connection. */
public class ServiceConnectionDelegate extends IServiceConnection.Stub {
    private static final Map<String, ServiceConnectionDelegate> sDelegates = new HashMap<>();
    private final ServiceConnection connection;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ServiceConnectionDelegate(ServiceConnection connection) {
        this.connection = connection;
    }

    private static String key(Context context, ServiceConnection conn) {
        // Built from identity hash codes, for example "12345/678", so the equals and hashCode
        // overrides of the context or connection play no part.
        return System.identityHashCode(context) + "/" + System.identityHashCode(conn);
    }

    /**
     * The flags argument is not used. A repeated call with the same pair returns the delegate
     * already stored.
     */
    public static synchronized IServiceConnection getDelegate(Context context, ServiceConnection conn, int flags) {
        ServiceConnectionDelegate delegate = sDelegates.get(key(context, conn));
        if (delegate == null) {
            delegate = new ServiceConnectionDelegate(conn);
            sDelegates.put(key(context, conn), delegate);
        }
        return delegate;
    }

    public static synchronized IServiceConnection removeDelegate(Context context, ServiceConnection conn) {
        // Returns the removed delegate, or null when the pair was never registered or was already
        // removed.
        return sDelegates.remove(key(context, conn));
    }

    @Override
    public void connected(final ComponentName name, final IBinder service, final boolean dead) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // dead is checked first, so a dead binding reports onBindingDied even when a
                // binder is present; otherwise a null binder means disconnected.
                if (dead) {
                    connection.onBindingDied(name);
                } else if (service == null) {
                    connection.onServiceDisconnected(name);
                } else {
                    connection.onServiceConnected(name, service);
                }
            }
        });
    }
}
