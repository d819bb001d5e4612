// Stand-in for Sophix (com.taobao.sophix), which can't be had here: the application that hands the app over to the class its subclass names with @SophixEntry. That class is created and attached in attachBaseContext, put in this application's place in the framework, and started in onCreate; the other lifecycle calls are passed on.
package com.taobao.sophix;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class SophixApplication extends Application {
    private Application realApplication;

    public Application getRealApplication() {
        return realApplication;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Class<?> entry = findEntry(getClass());
        if (entry == null) {
            return;
        }
        try {
            // The entry class needs an accessible no-argument constructor; any reflective failure
            // here aborts startup with IllegalStateException rather than running without it.
            realApplication = (Application) entry.getDeclaredConstructor().newInstance();
            Method attach = Application.class.getDeclaredMethod("attach", Context.class);
            attach.setAccessible(true);
            attach.invoke(realApplication, base);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot start " + entry.getName(), e);
        }
    }

    private static Class<?> findEntry(Class<?> cls) {
        for (Class<?> c = cls; c != null && c != SophixApplication.class; c = c.getSuperclass()) {
            for (Class<?> inner : c.getDeclaredClasses()) {
                SophixEntry e = inner.getAnnotation(SophixEntry.class);
                if (e != null) {
                    return e.value();
                }
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (realApplication == null) {
            return;
        }
        replaceInFramework();
        realApplication.onCreate();
    }

    /** Puts the real application where the framework keeps this one (activity thread and loaded apk). */
    @SuppressWarnings("unchecked")
    private void replaceInFramework() {
        try {
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            Object thread = atClass.getMethod("currentActivityThread").invoke(null);
            if (thread == null) {
                return;
            }
            Field initial = atClass.getDeclaredField("mInitialApplication");
            initial.setAccessible(true);
            if (initial.get(thread) == this) {
                initial.set(thread, realApplication);
            }
            Field all = atClass.getDeclaredField("mAllApplications");
            all.setAccessible(true);
            List<Application> apps = (List<Application>) all.get(thread);
            if (apps != null) {
                int i = apps.indexOf(this);
                if (i >= 0) {
                    apps.set(i, realApplication);
                }
            }
            Field loadedApkField = getBaseContext().getClass().getDeclaredField("mPackageInfo");
            loadedApkField.setAccessible(true);
            Object loadedApk = loadedApkField.get(getBaseContext());
            if (loadedApk != null) {
                Field app = loadedApk.getClass().getDeclaredField("mApplication");
                app.setAccessible(true);
                if (app.get(loadedApk) == this) {
                    app.set(loadedApk, realApplication);
                }
            }
            Method setOuter = getBaseContext().getClass().getDeclaredMethod("setOuterContext", Context.class);
            setOuter.setAccessible(true);
            setOuter.invoke(getBaseContext(), realApplication);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // a framework without these fields keeps this application in place; the real one still runs
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (realApplication != null) {
            realApplication.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (realApplication != null) {
            realApplication.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (realApplication != null) {
            realApplication.onTrimMemory(level);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (realApplication != null) {
            realApplication.onTerminate();
        }
    }
}
