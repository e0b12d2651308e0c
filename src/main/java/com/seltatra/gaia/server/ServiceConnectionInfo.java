package com.seltatra.gaia.server;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder the container hands a guest's service connection: it stands for the service's own
 * binder, answering with its interface in the same process and passing every call on to it.
 */
public class ServiceConnectionInfo extends Binder {
    private final ComponentName component;
    private final IBinder service;

    public ServiceConnectionInfo(ComponentName component, IBinder service) {
        this.component = component;
        this.service = service;
    }

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return service != null ? service.queryLocalInterface(descriptor) : null;
    }

    @Override
    public String getInterfaceDescriptor() {
        try {
            return service != null ? service.getInterfaceDescriptor() : null;
        } catch (RemoteException e) {
            return null;
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return service != null && service.transact(code, data, reply, flags);
    }

    @Override
    public String toString() {
        return "ServiceConnectionInfo{" + component + " -> " + service + "}";
    }
}
