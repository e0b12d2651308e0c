package com.seltatra.gaia.client.hook.base;

import java.lang.reflect.Method;

/**
 * Replaces one method (by name) of a hooked interface. invoke receives the real service object,
 * not the proxy, so forwarding with method.invoke(who, args) reaches the service.
 */
public abstract class MethodHook {

    public abstract String getMethodName();

    public Object invoke(Object who, Method method, Object... args) {
        try {
            return method.invoke(who, args);
        } catch (Exception e) {
            throw InterfaceHook.sneaky(e);
        }
    }
}
