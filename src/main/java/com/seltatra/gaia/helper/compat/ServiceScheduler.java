/*
 * Drives the service life-cycle methods of a guest process's IApplicationThread by reflection.
 * Each method chooses its argument list by the parameter count of the method the runtime class
 * declares. find takes the first public method with the given name. invoke rethrows a
 * RemoteException from the call as itself and turns other reflective failures into
 * IllegalStateException.
 */
package com.seltatra.gaia.helper.compat;

import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;

/**
 * Schedules a guest service's life-cycle on the guest process's IApplicationThread, in the form
 * the running Android release declares (the methods' parameters changed across releases).
 */
public class ServiceScheduler {

    public static void scheduleCreateService(IInterface thread, IBinder token, ServiceInfo info, int processState)
            throws RemoteException {
        Method method = find(thread, "scheduleCreateService");
        // The compatibility argument is the framework's static default CompatibilityInfo.
        Object compatInfo = staticField("android.content.res.CompatibilityInfo", "DEFAULT_COMPATIBILITY_INFO");
        // With three parameters the call takes token, info and compatibility info; any other count
        // also gets processState.
        if (method.getParameterTypes().length == 3) {
            invoke(method, thread, token, info, compatInfo);
        } else {
            invoke(method, thread, token, info, compatInfo, processState);
        }
    }

    public static void scheduleServiceArgs(IInterface thread, IBinder token, boolean taskRemoved, int startId,
                                           int flags, Intent args) throws RemoteException {
        Method method = find(thread, "scheduleServiceArgs");
        // Two parameters means the batched form: the single start is wrapped in a ServiceStartArgs
        // and then in a one-element ParceledListSlice. Otherwise the four values go as separate
        // arguments.
        if (method.getParameterTypes().length == 2) {
            try {
                Object startArgs = Class.forName("android.app.ServiceStartArgs")
                        .getConstructor(boolean.class, int.class, int.class, Intent.class)
                        .newInstance(taskRemoved, startId, flags, args);
                Object slice = Class.forName("android.content.pm.ParceledListSlice")
                        .getConstructor(java.util.List.class).newInstance(Collections.singletonList(startArgs));
                invoke(method, thread, token, slice);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        } else {
            invoke(method, thread, token, taskRemoved, startId, flags, args);
        }
    }

    public static void scheduleStopService(IInterface thread, IBinder token) throws RemoteException {
        invoke(find(thread, "scheduleStopService"), thread, token);
    }

    public static void scheduleBindService(IInterface thread, IBinder token, Intent intent, boolean rebind,
                                           int processState) throws RemoteException {
        Method method = find(thread, "scheduleBindService");
        // Example: 3 parameters sends token, intent, rebind; 4 adds processState; any other count
        // adds processState and a long 0 as well.
        int count = method.getParameterTypes().length;
        if (count == 3) {
            invoke(method, thread, token, intent, rebind);
        } else if (count == 4) {
            invoke(method, thread, token, intent, rebind, processState);
        } else {
            invoke(method, thread, token, intent, rebind, processState, 0L);
        }
    }

    public static void scheduleUnbindService(IInterface thread, IBinder token, Intent intent) throws RemoteException {
        invoke(find(thread, "scheduleUnbindService"), thread, token, intent);
    }

    private static Method find(IInterface thread, String name) {
        // Matching is by name alone; the callers then choose arguments by the found method's
        // parameter count.
        for (Method method : thread.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        throw new IllegalStateException("no " + name + " on " + thread.getClass());
    }

    private static Object staticField(String className, String field) {
        try {
            return Class.forName(className).getField(field).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * args goes through unchanged, so it must match the found method's parameters. An
     * IllegalArgumentException from a mismatch is not caught here.
     */
    private static void invoke(Method method, IInterface thread, Object... args) throws RemoteException {
        try {
            method.invoke(thread, args);
        } catch (InvocationTargetException e) {
            // A RemoteException from the binder call is rethrown unwrapped, so callers can handle
            // it as the declared exception.
            if (e.getCause() instanceof RemoteException) {
                throw (RemoteException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
