/*
 * Reads and writes one reflected instance field on a receiver passed with each call.
 */
package com.seltatra.gaia.naked.entity;

import java.lang.reflect.Field;

/** Handle on an instance field of a hidden class. */
public class NakedObject<T> {
    private final Field field;

    public NakedObject(Field field) {
        this.field = field;
    }

    @SuppressWarnings("unchecked")
    public T get(Object receiver) {
        try {
            return (T) field.get(receiver);
        } catch (Exception e) {
            // Any failure, such as a receiver of another class, returns null, which cannot be told
            // apart from a stored null.
            return null;
        }
    }

    public void set(Object receiver, T value) {
        try {
            field.set(receiver, value);
        } catch (Exception e) {
            // Writes fail loudly instead, with the cause wrapped in a RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
