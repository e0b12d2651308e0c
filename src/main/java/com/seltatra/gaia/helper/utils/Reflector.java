/*
 * Wraps an object or a class so its fields can be read and written and its methods called,
 * including private and inherited members. on picks the target and its class. set, get and call
 * look members up from that class toward Object, make each one accessible, and wrap any failure in
 * ReflectException.
 */
package com.seltatra.gaia.helper.utils;

import com.seltatra.gaia.exception.ReflectException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Reflective field and method access on an object, or on a class (by name) for statics. */
public class Reflector {
    private final Object target;
    private final Class<?> type;

    private Reflector(Object target, Class<?> type) {
        this.target = target;
        this.type = type;
    }

    /** A String names a class (static access); any other object is the target itself. */
    public static Reflector on(Object object) {
        try {
            if (object instanceof String) {
                // Built from a class name, the target is null, so only static members can be used.
                return new Reflector(null, Class.forName((String) object));
            }
            // A null object is not a String, so getClass throws NullPointerException here rather
            // than ReflectException.
            return new Reflector(object, object.getClass());
        } catch (ClassNotFoundException e) {
            throw new ReflectException(e);
        }
    }

    public Reflector set(String name, Object value) {
        try {
            field(name).set(target, value);
            return this;
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    public Object get(String name) {
        try {
            return field(name).get(target);
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    public Object call(String name, Object... args) {
        // The first method with the right name and argument count wins, searching the class before
        // its superclasses. Among overloads with the same count it takes whichever
        // getDeclaredMethods lists first; argument types are not compared.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    try {
                        m.setAccessible(true);
                        // An exception thrown by the invoked method arrives wrapped in
                        // InvocationTargetException and is wrapped again in ReflectException.
                        return m.invoke(target, args);
                    } catch (Exception e) {
                        throw new ReflectException(e);
                    }
                }
            }
        }
        throw new ReflectException(new NoSuchMethodException(name));
    }

    private Field field(String name) throws NoSuchFieldException {
        // A field declared in a subclass hides a same-named superclass field, because the search
        // starts at the concrete class.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
