/*
 * Tracks which message-looper listeners each Activity or Fragment has registered, so the owner can
 * drop them all in one call. Each owner-scoped register call adds the listener to the engine's
 * looper and to that owner's Container in a static list. Owners are matched by object identity,
 * and a Container is created on first use. onUnregisterMessageReceiver with only the owner takes
 * its Container out of the list and unregisters every listener in it. The two-argument forms
 * remove one listener and leave the Container in place. An owner's Container stays in the list
 * until the owner-only call removes it.
 */
package com.dw.btime.module.uiframe;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.util.BTLog;

import java.util.ArrayList;
import java.util.List;

public class BTListenerMgr {
    /**
     * Entry for one owner: each constructor sets only one of activity or fragment, and listeners
     * is created on the first register.
     */
    static class Container {
        Activity activity;
        Fragment fragment;
        ArrayList<BTMessageLooper.OnMessageListener> listeners;

        Container(Activity activity) {
            this.activity = activity;
        }

        Container(Fragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Drops the owner references, then unregisters every tracked listener from the looper; a
         * listener recorded twice is unregistered twice.
         */
        public void clear() {
            activity = null;
            fragment = null;
            if (listeners != null) {
                BTMessageLooper messageLooper = BTEngine.singleton().getMessageLooper();
                for (BTMessageLooper.OnMessageListener listener : listeners) {
                    if (listener != null) {
                        messageLooper.unregisterReceiver(listener);
                    }
                }
                listeners.clear();
                listeners = null;
            }
        }

        /**
         * Unregisters from the looper even when this Container does not track the listener; the
         * result tells only whether it was in this list.
         */
        public boolean removeListener(BTMessageLooper.OnMessageListener listener) {
            BTEngine.singleton().getMessageLooper().unregisterReceiver(listener);
            if (listeners != null) {
                return listeners.remove(listener);
            }
            return false;
        }
    }
    /**
     * Static, so each Container and its owner reference stay here until an owner-only unregister
     * removes them.
     */
    private static List<Container> containers = new ArrayList<>();
    /**
     * The one looper of the process; BTEngine creates it on first use.
     */
    public static BTMessageLooper mBTMessageLooper;

    /**
     * For owners that are neither an Activity nor a Fragment: they unregister themselves.
     */
    public static void registerMessageReceiver(String action, BTMessageLooper.OnMessageListener listener) {
        BTEngine.singleton().getMessageLooper().registerReceiver(action, listener);
    }

    public static void unRegisterMessageReceiver(String action, BTMessageLooper.OnMessageListener listener) {
        BTEngine.singleton().getMessageLooper().unregisterReceiver(action, listener);
    }

    /**
     * The listener goes to the looper before it is recorded; registering the same listener again
     * records it a second time.
     */
    public static void registerMessageReceiver(Activity activity, String action,
                                               BTMessageLooper.OnMessageListener listener) {
        BTEngine.singleton().getMessageLooper().registerReceiver(action, listener);
        Container container = BTListenerMgr.findByActivity(activity);
        if (container == null) {
            container = new Container(activity);
            containers.add(container);
        }
        if (container.listeners == null) {
            container.listeners = new ArrayList<>();
        }
        container.listeners.add(listener);
        BTLog.d("BTListenerMgr", "containers size = " + containers.size());
    }

    public static void registerMessageReceiver(Fragment fragment, String action,
                                               BTMessageLooper.OnMessageListener listener) {
        BTEngine.singleton().getMessageLooper().registerReceiver(action, listener);
        Container container = BTListenerMgr.findByFragment(fragment);
        if (container == null) {
            container = new Container(fragment);
            containers.add(container);
        }
        if (container.listeners == null) {
            container.listeners = new ArrayList<>();
        }
        container.listeners.add(listener);
        BTLog.d("BTListenerMgr", "containers size = " + containers.size());
    }

    /**
     * Takes the Container out of the list before clearing it; an owner with no Container only
     * causes a log line.
     */
    public static void onUnregisterMessageReceiver(Activity activity) {
        Container container = BTListenerMgr.takeByActivity(activity);
        if (container != null) {
            container.clear();
        }
        BTLog.d("BTListenerMgr", "containers size = " + containers.size());
    }

    public static void onUnregisterMessageReceiver(Fragment fragment) {
        Container container = BTListenerMgr.takeByFragment(fragment);
        if (container != null) {
            container.clear();
        }
        BTLog.d("BTListenerMgr", "containers size = " + containers.size());
    }

    /**
     * The Container stays in the list even after its last listener is removed, until the
     * owner-only call takes it out.
     */
    public static void onUnregisterMessageReceiver(Activity activity, BTMessageLooper.OnMessageListener listener) {
        Container container = BTListenerMgr.findByActivity(activity);
        if (container != null) {
            container.removeListener(listener);
        }
    }

    public static void onUnregisterMessageReceiver(Fragment fragment, BTMessageLooper.OnMessageListener listener) {
        Container container = BTListenerMgr.findByFragment(fragment);
        if (container != null) {
            container.removeListener(listener);
        }
    }

    /**
     * Same search as findByActivity, but it also removes the first match from the list. Comparison
     * is by ==, so only the same instance matches, and a null activity never matches.
     */
    private static Container takeByActivity(Activity activity) {
        Container container;
        int index = -1;
        for (int i = 0; i < containers.size(); i++) {
            container = containers.get(i);
            if (container != null && container.activity != null && container.activity == activity) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            return containers.remove(index);
        } else {
            return null;
        }
    }

    private static Container takeByFragment(Fragment fragment) {
        Container container;
        int index = -1;
        for (int i = 0; i < containers.size(); i++) {
            container = containers.get(i);
            if (container != null && container.fragment != null && container.fragment == fragment) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            return containers.remove(index);
        } else {
            return null;
        }
    }

    /**
     * Returns the first Container holding this same Activity instance and leaves the list
     * unchanged.
     */
    private static Container findByActivity(Activity activity) {
        for (Container container : containers) {
            if (container != null && container.activity != null && container.activity == activity) {
                return container;
            }
        }
        return null;
    }

    private static Container findByFragment(Fragment fragment) {
        for (Container container : containers) {
            if (container != null && container.fragment != null && container.fragment == fragment) {
                return container;
            }
        }
        return null;
    }
}
