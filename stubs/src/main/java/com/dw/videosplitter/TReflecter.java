// Stand-in for a class of the maker's video splitter library (com.dw.videosplitter) that is not in this repository: reflection helpers. Lookups answer null when a class, method or field is missing; calls pass on what the called method throws.
package com.dw.videosplitter;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class TReflecter {
    private TReflecter() {}

    static Class<?> findClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    static Method findPublicMethod(Class<?> cls, String name, Class<?>... params) {
        if (cls == null) {
            return null;
        }
        try {
            return cls.getMethod(name, params);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    static Field findPublicField(Class<?> cls, String name) {
        if (cls == null) {
            return null;
        }
        try {
            return cls.getField(name);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    static Object getInstanceFieldValue(Field field, Object instance) {
        if (field == null || instance == null) {
            return null;
        }
        try {
            return field.get(instance);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    static Object invokeInstanceMethod(Method method, Object instance, Object... args) throws Throwable {
        if (method == null || instance == null) {
            throw new NoSuchMethodException("method or instance missing");
        }
        try {
            return method.invoke(instance, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    static Object invokeStaticMethod(Method method, Object... args) throws Throwable {
        if (method == null) {
            throw new NoSuchMethodException("method missing");
        }
        try {
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
