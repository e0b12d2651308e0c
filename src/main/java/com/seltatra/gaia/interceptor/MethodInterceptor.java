package com.seltatra.gaia.interceptor;

import java.lang.reflect.Method;

/** Replaces one method (by name) of the interface a BinderFieldHook wraps. */
public interface MethodInterceptor {
    String getTargetName();

    Object intercept(Object proxy, Method method, Object[] args);
}
