/*
 * Calls one reflected instance method on a receiver passed with each call.
 */
package com.seltatra.gaia.naked.entity;

import com.seltatra.gaia.naked.utils.NakedUtils;

import java.lang.reflect.Method;

/** Handle on an instance method of a hidden class. */
public class NakedMethod<T> {
    private final Method method;

    public NakedMethod(Method method) {
        this.method = method;
    }

    @SuppressWarnings("unchecked")
    public T call(Object receiver, Object... args) {
        try {
            // An exception thrown by the method surfaces unwrapped through NakedUtils.rethrow, and
            // the cast to T is unchecked.
            return (T) method.invoke(receiver, args);
        } catch (Exception e) {
            throw NakedUtils.rethrow(e);
        }
    }
}
