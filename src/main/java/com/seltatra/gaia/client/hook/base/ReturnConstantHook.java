/*
 * A hook that answers its method with a value fixed at construction and never calls the real
 * service, returning the same object to every call.
 */
package com.seltatra.gaia.client.hook.base;

import java.lang.reflect.Method;

/** Answers a fixed value without calling the service. */
public class ReturnConstantHook extends MethodHook {
    private final String methodName;
    private final Object value;

    public ReturnConstantHook(String methodName, Object value) {
        this.methodName = methodName;
        this.value = value;
    }

    @Override
    public String getMethodName() {
        return methodName;
    }

    @Override
    public Object invoke(Object who, Method method, Object... args) {
        // Both who and args are ignored. If the value is null and the method returns a primitive,
        // unboxing it fails.
        return value;
    }
}
