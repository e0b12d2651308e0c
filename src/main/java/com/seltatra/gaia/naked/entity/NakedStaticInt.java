package com.seltatra.gaia.naked.entity;

import java.lang.reflect.Field;

/** Handle on a static int field of a hidden class. */
public class NakedStaticInt {
    private final Field field;

    public NakedStaticInt(Field field) {
        this.field = field;
    }

    public int get() {
        try {
            return field.getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }
}
