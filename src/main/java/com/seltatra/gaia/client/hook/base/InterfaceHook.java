/*
 * Builds a dynamic proxy over a service object the first time one is asked for, and reuses it
 * afterwards. The proxy sends each call by method name: a registered MethodHook receives the real
 * object and the arguments, and any other method is invoked reflectively on the real object.
 * Subclasses register their hooks in addHooks, which the constructor calls before any proxy
 * exists. Hooks are keyed by name only, so overloads share one hook, and adding a hook under a
 * name already used replaces the earlier one.
 */
package com.seltatra.gaia.client.hook.base;

import android.os.IInterface;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.genum.AutoLogSetting;
import com.seltatra.gaia.helper.utils.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps a service interface in a proxy (built once) that sends hooked methods, by name, to their
 * MethodHook and every other method to the real object.
 */
public abstract class InterfaceHook<T extends IInterface> implements ProxyHook {
    private static final String TAG = GaiaConstants.getTagForClass(InterfaceHook.class);

    private final T base;
    private final Map<String, MethodHook> hooks = new HashMap<>();
    /**
     * Set under the instance lock on the first getProxyInterface call and reused after that; stays
     * null for as long as base is null.
     */
    private T proxy;

    public InterfaceHook(T hookTo) {
        this.base = hookTo;
        // Runs from the constructor, so any subclass field initialized in its own declaration or
        // constructor is not yet set when this runs.
        addHooks();
    }

    protected abstract void addHooks();

    protected void addMethodHook(MethodHook hook) {
        hooks.put(hook.getMethodName(), hook);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized T getProxyInterface() {
        if (proxy == null && base != null) {
            // Logging is decided once, when the proxy is built, from an AutoLog annotation on the
            // concrete subclass whose setting is AlWAYS_ON.
            AutoLog autoLog = getClass().getAnnotation(AutoLog.class);
            final boolean log = autoLog != null && autoLog.setting() == AutoLogSetting.AlWAYS_ON;
            // The proxy implements every interface found on the base class and its superclasses,
            // so it can stand in wherever the real object is used through any of them.
            proxy = (T) Proxy.newProxyInstance(base.getClass().getClassLoader(), allInterfaces(base.getClass()),
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object p, Method method, Object[] args) throws Throwable {
                            MethodHook hook = hooks.get(method.getName());
                            Object result = null;
                            try {
                                if (hook != null) {
                                    result = hook.invoke(base, method, args);
                                } else {
                                    result = method.invoke(base, args);
                                }
                                return result;
                            } catch (InvocationTargetException e) {
                                // Rethrows the service's own exception rather than the reflection
                                // wrapper around it.
                                throw e.getCause();
                            } finally {
                                // Being in finally, this also logs when the call throws, and then
                                // result is still null.
                                if (log) {
                                    Logger.debugValues(TAG, "invoke: ", method.getName(), " args: ", args, " return: ", result);
                                }
                            }
                        }
                    });
        }
        return proxy;
    }

    static Class<?>[] allInterfaces(Class<?> type) {
        List<Class<?>> list = new ArrayList<>();
        // Walks up the superclass chain and keeps each directly declared interface once, in
        // first-seen order; interfaces that other interfaces extend are not added.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                if (!list.contains(i)) {
                    list.add(i);
                }
            }
        }
        return list.toArray(new Class<?>[0]);
    }

    /** Throws any exception unchecked; the reflective InvocationTargetException is unwrapped. */
    static RuntimeException sneaky(Throwable t) {
        if (t instanceof InvocationTargetException && t.getCause() != null) {
            t = t.getCause();
        }
        // throwAs is instantiated with RuntimeException so that no throws clause is needed, but
        // the cast is erased and t is thrown as it is, checked or not. The return is never
        // reached; it lets callers write throw sneaky(e).
        InterfaceHook.<RuntimeException>throwAs(t);
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void throwAs(Throwable t) throws E {
        throw (E) t;
    }
}
