/*
 * A single, process-wide ticker that calls handleMsg on each registered listener on the main
 * thread, about every 500 ms. countImmediately posts the first message. Each handled message
 * notifies all listeners and schedules the next one. The loop stops as soon as no listeners are
 * left. Listeners are stored by string key. destroy clears the pending messages, the listeners and
 * the instance, so the next getInstance call builds a new one.
 */
package com.dw.btime.mall;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MallSecKillHandler {

    private static MallSecKillHandler instance;
    /**
     * Becomes true once a tick chain has been started, so a second countImmediately call does not
     * start a parallel chain and double the tick rate. Only cancelTick clears it.
     */
    private boolean countPending = false;

    public interface OnHandleMessageListener {
        void handleMsg();
    }

    private ConcurrentHashMap<String, OnHandleMessageListener> listeners = new ConcurrentHashMap<>();

    /**
     * Uses the main looper, so listeners can update views directly. Only message 1 is handled.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    dispatchTick();
                }
            }
        };

    private MallSecKillHandler() {}

    private void dispatchTick() {

        synchronized (listeners) {
            // With no listeners left, the pending ticks are dropped and nothing more is scheduled.
            // countPending is reset, so the next countImmediately call restarts the loop.
            if (listeners.isEmpty()) {
                this.cancelTick();
                return;
            }
        }

        notifyListeners();
        this.scheduleTick();
    }

    private void scheduleTick() {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    public void countImmediately() {
        if (countPending) {
            return;
        }
        if (handler != null) {
            handler.sendEmptyMessage(1);
            countPending = true;
        }
    }

    private void cancelTick() {
        if (handler != null) {
            handler.removeMessages(1);
            countPending = false;
        }
    }

    public static MallSecKillHandler getInstance() {
        if (instance == null) {
            instance = new MallSecKillHandler();
        }
        return instance;
    }

    private void notifyListeners() {
        synchronized (listeners) {
            Set<Map.Entry<String, OnHandleMessageListener>> set = listeners.entrySet();
            if (set == null) {
                return;
            }
            Iterator<Map.Entry<String, OnHandleMessageListener>> iterator = set.iterator();
            if (iterator == null) {
                return;
            }
            while (iterator.hasNext()) {
                Map.Entry<String, OnHandleMessageListener> e = iterator.next();
                if (e != null && e.getValue() != null) {
                    e.getValue().handleMsg();
                }
            }
        }
    }

    public void addOnHandleMessageListener(String key, OnHandleMessageListener listener) {
        if (listener == null || TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (listeners) {
            // The first listener registered under a key is kept. Adding again with the same key
            // does nothing, even when the listener is different.
            if (!listeners.containsKey(key)) {
                listeners.put(key, listener);
            }
        }
    }

    public void removeOnHandleMessageListener(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (listeners) {
            if (listeners.containsKey(key)) {
                listeners.remove(key);
            }
        }
    }

    public void destroy() {
        if(handler != null) {
            // The handler is set to null after its messages are removed. scheduleTick,
            // countImmediately and cancelTick check for null and do nothing in that case.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        synchronized (listeners) {
            listeners.clear();
        }
        instance = null;
    }
}
