/*
 * Routes Message objects to listeners registered under string target names, kept in a Hashtable
 * from each target to a Vector of listeners. Registration and the listener-only unregistration
 * hold the map lock; sendMessage delivers on the calling thread, in registration order, to each
 * non-null listener under the target. Removing a listener without naming a target runs at once on
 * the main thread and is otherwise posted to the supplied Handler, doing nothing if that Handler
 * is null.
 */
package com.dw.btime.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class BTMessageLooper {
    private Handler handler;
    /**
     * A Vector keeps per-target order and accepts the same listener more than once, each add being
     * a separate entry.
     */
    private Map<String, Vector<OnMessageListener>> receivers = new Hashtable<String, Vector<OnMessageListener>>();

    public BTMessageLooper(Handler handler) {
        this.handler = handler;
    }

    /**
     * Null target or listener is ignored. The whole get-or-create-and-add step holds the map lock,
     * so two registrations for a new target cannot each create a Vector and overwrite the other's.
     */
    public void registerReceiver(String target, OnMessageListener listener) {
        if (target == null || listener == null) {
            return;
        }
        synchronized (receivers) {
        Vector<OnMessageListener> listeners = receivers.get(target);
        if (listeners == null) {
            listeners = new Vector<OnMessageListener>();
            listeners.add(listener);
            receivers.put(target, listeners);
        } else {
            listeners.add(listener);
        }
        }
    }

    /**
     * Removes only the first occurrence of listener under target and leaves an emptied Vector in
     * the map; no map lock is taken, only Vector's per-call locking applies.
     */
    public void unregisterReceiver(String target, OnMessageListener listener) {
        Vector<OnMessageListener> listeners = receivers.get(target);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Scans the targets and removes listener from the first Vector that holds it, then stops, so a
     * listener registered under several targets loses only one registration per call. If that
     * removal empties the Vector, its target key is removed after the loop.
     */
    public void unregisterReceiver(final OnMessageListener listener) {
        try {
            // Off the main thread the removal is deferred to the handler, so the listener can
            // still receive messages until the posted task runs. Any exception is printed and
            // swallowed.
            if(Looper.myLooper()==Looper.getMainLooper()){
                synchronized (receivers) {
                Set<Map.Entry<String, Vector<OnMessageListener>>> set = receivers.entrySet();
                Iterator iterator = set.iterator();
                Map.Entry<String, Vector<OnMessageListener>> entry;
                String key;
                String target;
                Vector<OnMessageListener> listeners;
                target = null;
                while (iterator.hasNext()) {
                    entry = (Map.Entry<String, Vector<OnMessageListener>>)iterator.next();
                    if (entry == null) {
                        continue;
                    }
                    key = entry.getKey();
                    listeners = receivers.get(key);
                    if (listeners != null) {
                        boolean remove = listeners.remove(listener);
                        if (remove) {
                            if(listeners.isEmpty()) {
                                target = key;
                            }
                            break;
                        }
                    }
                }
                if(!TextUtils.isEmpty(target)) {
                    receivers.remove(target);
                }
                }
            }else{
                unregisterReceiverOnHandler(listener);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the same scan-and-remove as the main-thread path; the map lock is taken when the task
     * runs on the handler's thread.
     */
    private void unregisterReceiverOnHandler(final OnMessageListener listener){
        if(handler!=null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        synchronized (receivers) {
                        Set<Map.Entry<String, Vector<OnMessageListener>>> set = receivers.entrySet();
                        Iterator iterator = set.iterator();
                        Map.Entry<String, Vector<OnMessageListener>> entry;
                        String key;
                        String target;
                        Vector<OnMessageListener> listeners;
                        target = null;
                        while (iterator.hasNext()) {
                            entry = (Map.Entry<String, Vector<OnMessageListener>>)iterator.next();
                            if (entry == null) {
                                continue;
                            }
                            key = entry.getKey();
                            listeners = receivers.get(key);
                            if (listeners != null) {
                                boolean remove = listeners.remove(listener);
                                if (remove) {
                                    if(listeners.isEmpty()) {
                                        target = key;
                                    }
                                    break;
                                }
                            }
                        }
                        if(!TextUtils.isEmpty(target)) {
                            receivers.remove(target);
                        }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Reads the map without its lock and walks the Vector by index, re-reading size() each step: a
     * listener added during delivery is also called, and a removal during delivery shifts later
     * entries so one can be passed over. Returns true whether or not any listener exists.
     */
    public boolean sendMessage(String target, Message message) {
        Vector<OnMessageListener> listeners = receivers.get(target);
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                OnMessageListener l = listeners.get(i);
                if (l != null) {
                    l.onMessage(message);
                }
            }
        }

        return true;
    }

    /**
     * Called by sendMessage on the sender's thread.
     */
    public interface OnMessageListener {
        public void onMessage(Message message);
    }
}
