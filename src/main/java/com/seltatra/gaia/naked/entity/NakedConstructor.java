/*
 * Holds one reflected constructor of a hidden class and creates instances through it.
 */
package com.seltatra.gaia.naked.entity;

import com.seltatra.gaia.naked.utils.NakedUtils;

import java.lang.reflect.Constructor;

/** Handle on a constructor of a hidden class. */
public class NakedConstructor<T> {
    private final Constructor<?> constructor;

    public NakedConstructor(Constructor<?> constructor) {
        this.constructor = constructor;
    }

    @SuppressWarnings("unchecked")
    public T newInstance(Object... args) {
        try {
            // Failures go through NakedUtils.rethrow, so an exception thrown by the constructor
            // itself reaches the caller unwrapped and unchecked.
            return (T) constructor.newInstance(args);
        } catch (Exception e) {
            throw NakedUtils.rethrow(e);
        }
    }
}
