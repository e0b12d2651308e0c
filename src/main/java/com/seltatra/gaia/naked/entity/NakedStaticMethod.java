/*
 * Calls one reflected static method of a hidden class.
 */
package com.seltatra.gaia.naked.entity;

import com.seltatra.gaia.naked.utils.NakedUtils;

import java.lang.reflect.Method;

/** Handle on a static method of a hidden class. */
public class NakedStaticMethod<T> {
    private final Method method;

    public NakedStaticMethod(Method method) {
        this.method = method;
    }

    @SuppressWarnings("unchecked")
    public T call(Object... args) {
        try {
            return (T) method.invoke(null, args);
        } catch (Exception e) {
            // The method's own exception is rethrown unwrapped through NakedUtils.rethrow.
            throw NakedUtils.rethrow(e);
        }
    }
}
