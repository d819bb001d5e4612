/*
 * Keeps React Native root views built ahead of time, per page, for later display. Two static maps
 * hold the shared state: rootViewCache maps a page name to its views keyed by bundle version, and
 * delegateCache holds the delegate that built them. preload creates the delegate on a background
 * executor, then creates and starts the root view on the UI thread. Callers take a view with
 * getRootView and drop entries through removeView, onDestroy or clear. Setting stopPreload before
 * either step keeps a pending preload from caching anything.
 */
package com.dw.btime.rn.manager;

import android.app.Activity;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.rn.BTReactDelegate;
import com.facebook.react.ReactRootView;

import java.util.HashMap;
import java.util.Map;

public class BTReactViewLoadManager {
    public static boolean stopPreload = false;
    private static final Map<String, SparseArrayCompat<ReactRootView>> rootViewCache = new HashMap<>();
    private static final Map<String, BTReactDelegate> delegateCache = new HashMap<>();

    /**
     * An empty version map, such as the one preload creates before its view is ready, counts as no
     * cached view.
     */
    public static boolean hasCacheReactView(String pageName) {
        SparseArrayCompat<ReactRootView> map = rootViewCache.get(pageName);
        return map != null && map.size() > 0;
    }

    @Nullable
    public static ReactRootView getRootView(String pageName, int bundleVersion) {
        SparseArrayCompat<ReactRootView> map = rootViewCache.get(pageName);
        if (map == null || map.size() == 0) {
            return null;
        }
        return map.get(bundleVersion);
    }

    public static BTReactDelegate getDelegate(String pageName) {
        return delegateCache.get(pageName);
    }

    /**
     * The version map is created at once on the calling thread, so the page has an empty entry
     * until the UI step fills it.
     */
    public static void preload(final Activity activity, final String pageName, final Bundle bundle) {
        SparseArrayCompat<ReactRootView> map = rootViewCache.get(pageName);
        if (map == null) {
            map = new SparseArrayCompat<>(1);
            rootViewCache.put(pageName, map);
        }
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // When the delegate falls back to H5 or degrades, the view for that version is
                // dropped. The delegate is dropped too once the page has no views left.
                final BTReactDelegate delegate = new BTReactDelegate(activity, pageName, new BTReactDelegate.ReactCallback() {

                    @Override
                    public void onH5(int bundleVersion) {
                        SparseArrayCompat<ReactRootView> map = rootViewCache.get(pageName);
                        if (map != null) {
                            map.remove(bundleVersion);
                        }
                        if (map == null || map.size() == 0) {
                            delegateCache.remove(pageName);
                        }
                    }

                    @Override
                    public void onDegrade(int bundleVersion) {
                        SparseArrayCompat<ReactRootView> map = rootViewCache.get(pageName);
                        if (map != null) {
                            map.remove(bundleVersion);
                        }
                        if (map == null || map.size() == 0) {
                            delegateCache.remove(pageName);
                        }
                    }
                });
                // Nothing is cached under developer support, or when preloading was stopped before
                // the bundle path is resolved.
                if (delegate.getUseDeveloperSupport()) {
                    return;
                }
                if (stopPreload) {
                    return;
                }
                delegate.initBundlePath(delegate.getPageName());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because stopPreload may be set while this task waits for
                        // the UI thread.
                        if (stopPreload) {
                            return;
                        }
                        int version = delegate.getCurrentBundleVersion();
                        // Without a bundle path, no view is made and the empty map stays.
                        if (!TextUtils.isEmpty(delegate.getBundlePath())) {
                            // MutableContextWrapper lets the view's base context be replaced later
                            // through setBaseContext.
                            ReactRootView rootView = new ReactRootView(new MutableContextWrapper(activity));
                            rootView.startReactApplication(delegate.getReactInstanceManager(), pageName, bundle);
                            SparseArrayCompat<ReactRootView> map = rootViewCache.get(pageName);
                            if (map == null) {
                                map = new SparseArrayCompat<>();
                                rootViewCache.put(pageName, map);
                            }
                            // Replaces any view already cached for this version and overwrites the
                            // page's delegate.
                            map.put(version, rootView);
                            delegateCache.put(pageName, delegate);
                        }
                    }
                });
            }
        });
    }

    /**
     * Detaches every cached view of the page from its parent and drops the page's map;
     * delegateCache keeps its entry.
     */
    public static void onDestroy(String pageName) {
        try {
            SparseArrayCompat<ReactRootView> map = rootViewCache.get(pageName);
            if (map != null && map.size() > 0) {
                ReactRootView temp;
                ViewGroup parentView;
                for (int i = 0, n = map.size(); i < n; i++) {
                    temp = map.valueAt(i);
                    if (temp != null) {
                        parentView = (ViewGroup) temp.getParent();
                        if (parentView != null) {
                            parentView.removeView(temp);
                        }
                    }
                }
            }
            rootViewCache.remove(pageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties both maps without detaching any view.
     */
    public static void clear() {
        rootViewCache.clear();
        delegateCache.clear();
    }

    /**
     * Unlike the version overload, this leaves an emptied map in rootViewCache.
     */
    public static void removeView(String pageName, ReactRootView view) {
        SparseArrayCompat<ReactRootView> map = rootViewCache.get(pageName);
        if (map != null) {
            int index = map.indexOfValue(view);
            if (index >= 0) {
                map.removeAt(index);
            }
        }
    }

    /**
     * Removes the page entry once no version is left.
     */
    public static void removeView(String pageName, int bundleVersion) {
        SparseArrayCompat<ReactRootView> map = rootViewCache.get(pageName);
        if (map != null) {
            map.remove(bundleVersion);
        }
        if (map == null || map.size() == 0) {
            rootViewCache.remove(pageName);
        }
    }

    public static void putCache(String pageName, int bundle, ReactRootView view) {
        SparseArrayCompat<ReactRootView> map = rootViewCache.get(pageName);
        if (map == null) {
            map = new SparseArrayCompat<>(1);
            rootViewCache.put(pageName, map);
        }
        map.put(bundle, view);
    }
}
