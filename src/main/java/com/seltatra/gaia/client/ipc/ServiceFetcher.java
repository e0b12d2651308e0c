package com.seltatra.gaia.client.ipc;

import android.os.Bundle;
import android.os.IBinder;

import com.seltatra.gaia.GaiaConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds a container service by name. The container server runs in the app's main process and
 * publishes its binders there by name; another process, where nothing is published, gets them
 * from the main process's provider (GaiaConstants.getProcessTaskProvider()) and keeps them here.
 * The fetcher wraps the binder once and wraps it again when it was replaced or has died.
 */
public class ServiceFetcher<T> {
    private static final Map<String, IBinder> sServices = new HashMap<>();

    private final String name;
    private final Class<T> type;
    private final ProxyFactory<T> factory;
    private IBinder binder;
    private T service;

    public interface ProxyFactory<T> {
        T createProxy(IBinder binder);
    }

    public ServiceFetcher(String name, Class<T> type, ProxyFactory<T> factory) {
        this.name = name;
        this.type = type;
        this.factory = factory;
    }

    public static void publish(String name, IBinder binder) {
        synchronized (sServices) {
            sServices.put(name, binder);
        }
    }

    public static IBinder getService(String name) {
        synchronized (sServices) {
            return sServices.get(name);
        }
    }

    /**
     * The service, or null while the server has nothing under the name.
     */
    public synchronized T get() {
        IBinder current = getService(name);
        if (current == null || !current.isBinderAlive()) {
            Bundle answer = ProviderCaller.call(GaiaConstants.getProcessTaskProvider(), name, null, null);
            current = answer != null ? answer.getBinder(GaiaConstants.ExtraKeys.BINDER_KEY) : null;
            if (current == null) {
                return null;
            }
            publish(name, current);
        }
        if (service == null || current != binder || !binder.isBinderAlive()) {
            binder = current;
            service = type.cast(factory.createProxy(current));
        }
        return service;
    }
}
