/*
 * Fills the static handle fields of a holder class from the members of a real class found by name.
 * For example, a NakedObject field named mToken gets the real class's mToken field, and a
 * NakedMethod field gets the same-named method. nake and tryNake load the class, call bind and
 * return the class. Holders store that class in their own static field, so binding happens while
 * the holder class initializes. rethrow lets the handle classes turn reflective failures into the
 * target's own unchecked exception.
 */
package com.seltatra.gaia.naked.utils;

import android.util.Log;

import com.seltatra.gaia.naked.entity.NakedConstructor;
import com.seltatra.gaia.naked.entity.NakedMethod;
import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.entity.NakedStaticInt;
import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.entity.NakedStaticObject;
import com.seltatra.gaia.naked.marks.NIMethodNakedParams;
import com.seltatra.gaia.naked.marks.NIMethodParams;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Binds the static handle fields of a mirror holder to the same-named members of a real class.
 * A member that does not exist leaves its handle null.
 */
public class NakedUtils {
    private static final String TAG = "NakedUtils";

    /**
     * Logs a warning and returns null when the class cannot be loaded; tryNake below does the same
     * without the warning.
     */
    public static Class<?> nake(Class<?> holder, String realClassName) {
        Class<?> real = loadClass(realClassName);
        if (real == null) {
            Log.w(TAG, "class not found: " + realClassName);
            return null;
        }
        bind(holder, real);
        return real;
    }

    public static Class<?> tryNake(Class<?> holder, String realClassName) {
        Class<?> real = loadClass(realClassName);
        if (real != null) {
            bind(holder, real);
        }
        return real;
    }

    /** Unwraps a reflective failure; the target's own exception is thrown unchanged. */
    public static RuntimeException rethrow(Throwable e) {
        // An InvocationTargetException carries the target's own exception as its cause, and that
        // cause is thrown in its place.
        if (e instanceof InvocationTargetException && e.getCause() != null) {
            e = e.getCause();
        }
        // sneaky throws e as it is, even when it is checked, so the null return is never reached.
        // Callers write throw rethrow(e) so the compiler sees their method end in a throw.
        NakedUtils.<RuntimeException>sneaky(e);
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void sneaky(Throwable e) throws E {
        // Erasure makes the cast to E do nothing at run time, so a checked exception passes
        // through without being declared.
        throw (E) e;
    }

    private static Class<?> loadClass(String name) {
        try {
            // Passing false skips static initialization of the real class. Any load error, not
            // only ClassNotFoundException, counts as not found.
            return Class.forName(name, false, NakedUtils.class.getClassLoader());
        } catch (Throwable e) {
            return null;
        }
    }

    private static void bind(Class<?> holder, Class<?> real) {
        for (Field handle : holder.getDeclaredFields()) {
            // Instance fields of the holder are ignored. ORG_CLASS is static, but its type is
            // Class, so the final else skips it.
            if (!Modifier.isStatic(handle.getModifiers())) {
                continue;
            }
            Class<?> type = handle.getType();
            try {
                Object value = null;
                if (type == NakedObject.class) {
                    // The handle's own field name is the member name looked up.
                    Field f = findField(real, handle.getName());
                    if (f != null) value = new NakedObject<Object>(f);
                } else if (type == NakedStaticObject.class) {
                    Field f = findField(real, handle.getName());
                    if (f != null) value = new NakedStaticObject<Object>(f);
                } else if (type == NakedStaticInt.class) {
                    Field f = findField(real, handle.getName());
                    if (f != null) value = new NakedStaticInt(f);
                } else if (type == NakedMethod.class || type == NakedStaticMethod.class) {
                    Method m = findMethod(real, handle.getName(), paramTypes(handle));
                    // Static and instance method handles use the same lookup, and the modifiers of
                    // the found method are not checked.
                    if (m != null) value = type == NakedMethod.class ? new NakedMethod<Object>(m) : new NakedStaticMethod<Object>(m);
                } else if (type == NakedConstructor.class) {
                    Constructor<?> c = findConstructor(real, paramTypes(handle));
                    if (c != null) value = new NakedConstructor<Object>(c);
                } else {
                    // Fields of any other type keep their value, while a recognized handle whose
                    // member is missing is set to null.
                    continue;
                }
                handle.setAccessible(true);
                // Holders call this from the initializer of ORG_CLASS. Handle fields declared
                // after it have no initializer of their own, so the values set here are not
                // overwritten as class initialization continues.
                handle.set(null, value);
            } catch (Throwable e) {
                // A failure on one handle is logged, and the remaining handles are still bound.
                Log.w(TAG, "bind " + real.getName() + "." + handle.getName() + " failed: " + e);
            }
        }
    }

    /** Null when the handle carries no parameter annotation; throws when a named type is absent. */
    private static Class<?>[] paramTypes(Field handle) throws ClassNotFoundException {
        NIMethodParams params = handle.getAnnotation(NIMethodParams.class);
        // A list of class literals takes precedence over a list of class names.
        if (params != null) {
            return params.value();
        }
        NIMethodNakedParams named = handle.getAnnotation(NIMethodNakedParams.class);
        if (named == null) {
            return null;
        }
        String[] names = named.value();
        Class<?>[] types = new Class<?>[names.length];
        for (int i = 0; i < names.length; i++) {
            // A name that cannot be loaded throws here; bind then logs it and leaves that handle
            // unset.
            types[i] = Class.forName(names[i], false, NakedUtils.class.getClassLoader());
        }
        return types;
    }

    private static Field findField(Class<?> cls, String name) {
        // Walks from the class up through its superclasses and returns the first declaration
        // found.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    private static Method findMethod(Class<?> cls, String name, Class<?>[] types) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method found = null;
                if (types != null) {
                    // Each class needs an exact parameter match; NoSuchMethodException is
                    // swallowed and the superclass is tried next.
                    found = c.getDeclaredMethod(name, types);
                } else {
                    // Without types, the first same-named method that getDeclaredMethods lists is
                    // taken, so among overloads the runtime's listing order decides.
                    for (Method m : c.getDeclaredMethods()) {
                        if (m.getName().equals(name)) {
                            found = m;
                            break;
                        }
                    }
                }
                if (found != null) {
                    found.setAccessible(true);
                    return found;
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    private static Constructor<?> findConstructor(Class<?> cls, Class<?>[] types) {
        try {
            // Constructors are not inherited, so only cls itself is searched. Without types the
            // first declared constructor is used, and a class with none yields null through the
            // caught index error.
            Constructor<?> c = types != null ? cls.getDeclaredConstructor(types) : cls.getDeclaredConstructors()[0];
            c.setAccessible(true);
            return c;
        } catch (Throwable e) {
            return null;
        }
    }
}
