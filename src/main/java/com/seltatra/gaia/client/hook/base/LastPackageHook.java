package com.seltatra.gaia.client.hook.base;

import com.seltatra.gaia.client.core.ClientContext;

import java.lang.reflect.Method;

/** Puts the host package in place of the last argument when that argument is a String. */
public class LastPackageHook extends MethodHook {
    private final String methodName;

    public LastPackageHook(String methodName) {
        this.methodName = methodName;
    }

    @Override
    public String getMethodName() {
        return methodName;
    }

    @Override
    public Object invoke(Object who, Method method, Object... args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof String) {
            args[args.length - 1] = ClientContext.get().getHostPackageName();
        }
        return super.invoke(who, method, args);
    }
}
