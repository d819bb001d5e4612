/*
 * Drives EGL through android.opengl.EGL14 entirely by reflection, looking up each class, static
 * method and constant by name at call time. initOpenGL runs a fixed order: get display,
 * initialize, choose config, create context, create window surface, make current. Each later step
 * reads the display, config and context that earlier steps stored in the inherited fields.
 * suspendOpenGL releases and destroys only the window surface, keeping display and context, so
 * resumeOpenGL can build a new surface on the same context. unInitOpenGL tears everything down in
 * reverse order.
 */
package com.dw.btve.common;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

final class TOpenGL14 extends TOpenGL {
    private static final String EGL14 = "android.opengl.EGL14";
    private static final String EGLCONFIG = "android.opengl.EGLConfig";
    private static final String EGLCONTEXT = "android.opengl.EGLContext";
    private static final String EGLDISPLAY = "android.opengl.EGLDisplay";
    /**
     * Passed as a literal attribute value rather than read from EGL14 by reflection.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    private static final String EGLSURFACE = "android.opengl.EGLSurface";


    private boolean chooseEGLConfig() {
        Class<?> clsEGL = getEGLClass();
        Class<?> clsDisplay = getDisplayClass();
        Class<?> clsConfig = getConfigClass();

        if (null == clsEGL || null == clsDisplay || null == clsConfig)
            return false;
        // The config parameter type is EGLConfig[]; it is taken from a one-element array's class
        // because EGLConfig is only known at runtime.
        Method methodChooseConfig = getStaticMethod(clsEGL, "eglChooseConfig", clsDisplay, int[].class, int.class, Array.newInstance(clsConfig, 1).getClass(), int.class, int.class, int[].class, int.class);
        if (null == methodChooseConfig)
            return false;
        // Requests 8-bit red, green and blue, a 16-bit depth buffer, ES 2 rendering and the
        // recordable flag, with EGL_NONE ending the list as EGL requires.
        int[] configAttribs = new int[]{
                (Integer) getStaticFieldValue(clsEGL, "EGL_RED_SIZE"), 8,
                (Integer) getStaticFieldValue(clsEGL, "EGL_GREEN_SIZE"), 8,
                (Integer) getStaticFieldValue(clsEGL, "EGL_BLUE_SIZE"), 8,
                (Integer) getStaticFieldValue(clsEGL, "EGL_DEPTH_SIZE"), 16,
                (Integer) getStaticFieldValue(clsEGL, "EGL_RENDERABLE_TYPE"),
                        (Integer) getStaticFieldValue(clsEGL, "EGL_OPENGL_ES2_BIT"),
                EGL_RECORDABLE_ANDROID, 1,
                (Integer) getStaticFieldValue(clsEGL, "EGL_NONE")
        };
        int[] numConfigs = new int[1];
        // Room for a single config, so only the first match is taken.
        Object configs = Array.newInstance(clsConfig, 1);

        Object res = invokeStaticMethod(methodChooseConfig, mDisplay, configAttribs, 0, configs, 0, Array.getLength(configs), numConfigs, 0);

        // Success needs both a true result and a non-null first array element.
        if (null != res && (boolean) res) {
            mConfig = Array.get(configs, 0);
            return (null != mConfig);
        }

        return false;
    }

    /**
     * Needs mDisplay and mConfig from the earlier init steps.
     */
    private boolean createEGLContext() {
        Class<?> clsEGL = getEGLClass();
        Class<?> clsDisplay = getDisplayClass();
        Class<?> clsConfig = getConfigClass();
        Class<?> clsContext = getContextClass();

        if (null == clsEGL || null == clsDisplay || null == clsConfig || null == clsContext)
            return false;

        Method methodCreateContext = getStaticMethod(clsEGL, "eglCreateContext", clsDisplay, clsConfig, clsContext, int[].class, int.class);
        if (null == methodCreateContext)
            return false;
        // Asks for an OpenGL ES 2 context, matching the ES2 renderable bit requested in the
        // config.
        int[] attrib_list = new int[]{
                (Integer) getStaticFieldValue(clsEGL, "EGL_CONTEXT_CLIENT_VERSION"), 2,
                (Integer) getStaticFieldValue(clsEGL, "EGL_NONE")
        };
        // EGL_NO_CONTEXT as the share context means no objects are shared with another context.
        mContext = invokeStaticMethod(methodCreateContext, mDisplay, mConfig, getStaticFieldValue(clsEGL, "EGL_NO_CONTEXT"), attrib_list, 0);

        return (null != mContext);
    }

    private void destroyEGLContext() {
        // Returns early when no context exists and clears mContext even if the destroy method was
        // not found, so a second call does nothing.
        if (null == mContext)
            return;
        Method methodDestroyContext = getStaticMethod(getEGLClass(), "eglDestroyContext", getDisplayClass(), getContextClass());
        if (null != methodDestroyContext)
            invokeStaticMethod(methodDestroyContext, mDisplay, mContext);
        mContext = null;
    }

    private Class<?> getConfigClass() {
        return findClass(EGLCONFIG);
    }

    private Class<?> getContextClass() {
        return findClass(EGLCONTEXT);
    }

    private Class<?> getDisplayClass() {
        return findClass(EGLDISPLAY);
    }

    private Class<?> getEGLClass() {
        return findClass(EGL14);
    }

    /**
     * Stores the default display in mDisplay and succeeds only if it is not the EGL_NO_DISPLAY
     * object.
     */
    private boolean getEGLDisplay() {
        Class<?> cls = getEGLClass();
        if (null == cls)
            return false;
        Method methodGetDisplay = getStaticMethod(cls, "eglGetDisplay", int.class);
        if (null == methodGetDisplay)
            return false;
        mDisplay = invokeStaticMethod(methodGetDisplay, getStaticFieldValue(cls, "EGL_DEFAULT_DISPLAY"));
        return (mDisplay != getStaticFieldValue(cls, "EGL_NO_DISPLAY"));
    }

    /**
     * Calls the public getHandle method by reflection on the instance; any exception, including
     * from a null class or instance, is printed and yields null.
     */
    private Object getObjectHandle(Class<?> cls, Object objInst) {
        Object h = null;
        try {
            Method methodGetHandle = cls.getMethod("getHandle");
            h = methodGetHandle.invoke(objInst);
        } catch (Exception ex) {
            ex.printStackTrace();
            h = null;
        }
        return h;
    }

    private Class<?> getSurfaceClass() {
        return findClass(EGLSURFACE);
    }

    private boolean initEGL() {
        Class<?> clsEGL = getEGLClass();
        Class<?> clsDisplay = getDisplayClass();
        if (null == clsEGL || null == clsDisplay)
            return false;

        Method methodInit = getStaticMethod(clsEGL, "eglInitialize", clsDisplay, int[].class, int.class, int[].class, int.class);
        if (null == methodInit)
            return false;
        // eglInitialize writes the major version to index 0 and the minor to index 1; the values
        // are not kept.
        int[] version = new int[2];
        Object res = invokeStaticMethod(methodInit, mDisplay, version, 0, version, 1);
        if (null != res && (boolean) res)
            return true;
        return false;
    }

    /**
     * Unbinds surface and context from the thread by making EGL_NO_SURFACE and EGL_NO_CONTEXT
     * current; mCurSurf is cleared whatever the call returns, but stays set if a lookup fails
     * first.
     */
    private void makeEGLCurrentNo() {
        Class<?> clsEGL = getEGLClass();
        Class<?> clsDisplay = getDisplayClass();
        Class<?> clsSurf = getSurfaceClass();
        Class<?> clsContext = getContextClass();

        if (null == clsEGL || null == clsDisplay || null == clsSurf || null == clsContext)
            return;

        Method methodMakeCurrent = getStaticMethod(clsEGL, "eglMakeCurrent", clsDisplay, clsSurf, clsSurf, clsContext);

        if (null == methodMakeCurrent)
            return;

        Object surfNo = getStaticFieldValue(clsEGL, "EGL_NO_SURFACE");
        invokeStaticMethod(methodMakeCurrent, mDisplay, surfNo, surfNo, getStaticFieldValue(clsEGL, "EGL_NO_CONTEXT"));
        mCurSurf = null;
    }

    @Override
    public Object createEGLSurface(Object nativeWindow) {
        Class<?> clsEGL = getEGLClass();
        Class<?> clsDisplay = getDisplayClass();
        Class<?> clsConfig = getConfigClass();
        Class<?> clsSurface = getSurfaceClass();

        if (null == clsEGL || null == clsDisplay || null == clsConfig || null == clsSurface)
            return null;
        // The window parameter is typed Object, matching the EGL14 overload that takes an Object
        // window.
        Method methodCreateWinSurf = getStaticMethod(clsEGL, "eglCreateWindowSurface", clsDisplay, clsConfig, Object.class, int[].class, int.class);
        if (null == methodCreateWinSurf)
            return null;
        // Only EGL_NONE, so the surface gets default attributes.
        int[] surfAttribs = new int[]{
                (Integer) getStaticFieldValue(clsEGL, "EGL_NONE")
        };

        // Depends on mDisplay and mConfig from init; callers treat a null result as failure.
        return invokeStaticMethod(methodCreateWinSurf, mDisplay, mConfig, nativeWindow, surfAttribs, 0);
    }

    @Override
    public void destroyEGLSurface(Object surface) {
        // Unlike destroyEGLContext, this clears no field; callers reset mSurface themselves.
        Method methodDestorySurface = getStaticMethod(getEGLClass(), "eglDestroySurface", getDisplayClass(), getSurfaceClass());
        if (null != methodDestorySurface)
            invokeStaticMethod(methodDestorySurface, mDisplay, surface);
    }

    @Override
    public Object getConfigHandle(Object config) {
        // The four handle getters differ only in which EGL class supplies getHandle.
        Class<?> clsConfig = findClass(EGLCONFIG);
        return getObjectHandle(clsConfig, config);
    }

    @Override
    public Object getContextHandle(Object context) {
        Class<?> clsContext = findClass(EGLCONTEXT);
        return getObjectHandle(clsContext, context);
    }

    @Override
    public Object getDisplayHandle(Object display) {
        Class<?> clsDisplay = findClass(EGLDISPLAY);
        return getObjectHandle(clsDisplay, display);
    }

    @Override
    public Object getSurfaceHandle(Object surface) {
        Class<?> clsSurface = findClass(EGLSURFACE);
        return getObjectHandle(clsSurface, surface);
    }

    @Override
    public boolean initOpenGL(Object nativeWindow, int[] openGLVersion) {
        // Rejects anything but a Surface, SurfaceHolder or SurfaceTexture before touching EGL.
        if (!(nativeWindow instanceof Surface) && !(nativeWindow instanceof SurfaceHolder) && !(nativeWindow instanceof SurfaceTexture)) {
            System.err.println("failed to init opengl: surface param is invalid!");
            return false;
        }
        // Each step reads state the previous one stored, so the order is fixed and the first
        // failure ends init with false.
        if (!getEGLDisplay())
            return false;
        if (!initEGL())
            return false;
        if (!chooseEGLConfig())
            return false;
        if (!createEGLContext())
            return false;
        mSurface = createEGLSurface(nativeWindow);
        if (null == mSurface) {
            System.err.println("failed to create egl surface");
            return false;
        }
        if (!makeEGLSurfaceCurrent(mSurface)) {
            System.err.println("failed to make current surface");
            return false;
        }
        // Marks the context live, so suspendOpenGL is allowed and resumeOpenGL is refused.
        mSuspend = false;

        return true;
    }

    @Override
    public boolean makeEGLSurfaceCurrent(Object surface) {
        Class<?> clsEGL = getEGLClass();
        Class<?> clsDisplay = getDisplayClass();
        Class<?> clsSurf = getSurfaceClass();
        Class<?> clsContext = getContextClass();

        if (null == clsEGL || null == clsDisplay || null == clsSurf || null == clsContext)
            return false;

        // Same lookup as makeEGLCurrentNo, but binds the given surface for both drawing and
        // reading, with mContext.
        Method methodMakeCurrent = getStaticMethod(clsEGL, "eglMakeCurrent", clsDisplay, clsSurf, clsSurf, clsContext);

        if (null == methodMakeCurrent)
            return false;

        Object res = invokeStaticMethod(methodMakeCurrent, mDisplay, surface, surface, mContext);
        // mCurSurf changes only on a true result, so it keeps naming the last surface bound
        // successfully.
        if (null == res || !(boolean) res)
            return false;
        mCurSurf = surface;

        return true;
    }

    @Override
    public boolean resumeOpenGL(Object nativeWindow) {
        // Only valid after suspendOpenGL; with a live context this returns false without creating
        // a surface.
        if (!mSuspend)
            return false;
        if (!(nativeWindow instanceof Surface) && !(nativeWindow instanceof SurfaceHolder) && !(nativeWindow instanceof SurfaceTexture)) {
            System.err.println("failed to resume opengl: surface param is invalid!");
            return false;
        }
        // Reuses the existing display, config and context; only the window surface is rebuilt.
        mSurface = createEGLSurface(nativeWindow);
        if (null == mSurface) {
            System.err.println("failed to resume opengl: create egl surface failed!");
            return false;
        }
        if (!makeEGLSurfaceCurrent(mSurface)) {
            System.err.println("failed to resume opengl: make current failed!");
            // The new surface is destroyed on failure and mSuspend stays true, so resume can be
            // called again.
            destroyEGLSurface(mSurface);
            mSurface = null;
            return false;
        }
        mSuspend = false;
        System.out.println("resume opengl succ.");

        return true;
    }

    @Override
    public boolean suspendOpenGL() {
        // A second suspend returns false instead of destroying again.
        if (mSuspend)
            return false;
        // Releasing the binding first means the surface is not current when destroyed; the context
        // survives for resumeOpenGL.
        makeEGLCurrentNo();
        destroyEGLSurface(mSurface);
        mSurface = null;
        mSuspend = true;
        System.out.println("suspend opengl succ.");

        return true;
    }

    @Override
    public void unInitOpenGL() {
        // Reverse of init: release the current binding, then destroy surface and context, and
        // finally terminate the display.
        makeEGLCurrentNo();
        if (null != mSurface) {
            destroyEGLSurface(mSurface);
            mSurface = null;
        }
        destroyEGLContext();
        // eglTerminate runs only when a display was obtained; mDisplay itself is not cleared.
        if (null != mDisplay) {
            Method methodTerminate = getStaticMethod(getEGLClass(), "eglTerminate", getDisplayClass());
            if (null != methodTerminate)
                invokeStaticMethod(methodTerminate, mDisplay);
        }
    }
}
