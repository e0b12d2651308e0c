/*
 * Reads and writes one reflected static field of a hidden class.
 */
package com.seltatra.gaia.naked.entity;

import java.lang.reflect.Field;

/** Handle on a static field of a hidden class. */
public class NakedStaticObject<T> {
    private final Field field;

    public NakedStaticObject(Field field) {
        this.field = field;
    }

    @SuppressWarnings("unchecked")
    public T get() {
        try {
            return (T) field.get(null);
        } catch (Exception e) {
            // A failed read returns null, so null cannot tell a failure from a stored null.
            return null;
        }
    }

    public void set(T value) {
        try {
            field.set(null, value);
        } catch (Exception e) {
            // A failed write throws a RuntimeException wrapping the cause.
            throw new RuntimeException(e);
        }
    }
}
