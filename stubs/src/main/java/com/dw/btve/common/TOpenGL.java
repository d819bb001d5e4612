// Stand-in for a class of the maker's video engine library (com.dw.btve), which is not in this repository: the base of the EGL drivers (TOpenGL14 in the repository): the EGL objects it holds and reflection helpers.
package com.dw.btve.common;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

abstract class TOpenGL {
    protected Object mDisplay;
    protected Object mConfig;
    protected Object mContext;
    protected Object mSurface;
    protected Object mCurSurf;
    protected boolean mSuspend;

    public abstract boolean initOpenGL(Object nativeWindow, int[] openGLVersion);

    public abstract void unInitOpenGL();

    public abstract boolean suspendOpenGL();

    public abstract boolean resumeOpenGL(Object nativeWindow);

    public abstract Object createEGLSurface(Object nativeWindow);

    public abstract void destroyEGLSurface(Object surface);

    public abstract boolean makeEGLSurfaceCurrent(Object surface);

    public abstract Object getDisplayHandle(Object display);

    public abstract Object getConfigHandle(Object config);

    public abstract Object getContextHandle(Object context);

    public abstract Object getSurfaceHandle(Object surface);

    protected static Class<?> findClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    protected static Object getStaticFieldValue(Class<?> cls, String name) {
        if (cls == null) {
            return null;
        }
        try {
            Field f = cls.getField(name);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    protected static Method getStaticMethod(Class<?> cls, String name, Class<?>... params) {
        if (cls == null) {
            return null;
        }
        try {
            return cls.getMethod(name, params);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    protected static Object invokeStaticMethod(Method method, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(null, args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
