/*
 * Keeps a pool of reusable messages. recycle clears a message and adds it to a shared deque, and
 * obtain takes one from the deque or builds a new one when the deque is empty. Every access to the
 * deque is made under poolLock.
 */
package com.dw.btime.engine.handler;

import android.os.Bundle;

import com.dw.btime.util.BTLog;

import java.io.Serializable;
import java.util.ArrayDeque;

public class BTMessage implements Serializable {

    public HandlerCallback callback;

    public int arg1;
    public Object obj;
    public int what;
    private Bundle data;

    /**
     * 20 is only the starting capacity of the ArrayDeque, which grows as more messages are
     * recycled.
     */
    private static ArrayDeque<BTMessage> pool = new ArrayDeque<>(20);

    private final static Object poolLock = new Object();

    private void clearFields() {
        callback = null;
        obj = null;
        what = 0;
        data = null;
        // A recycled message comes back with arg1 -1, while a newly built one starts at 0, so
        // callers should set arg1 themselves.
        arg1 = -1;
    }

    public static void recycle(BTMessage message) {
        if (message == null) {
            return;
        }
        message.clearFields();
        synchronized (poolLock) {
            // BTMessage does not override equals, so this is an identity check that keeps one
            // message from being pooled twice and later handed to two callers.
            boolean isContains = pool.contains(message);
            if (!isContains) {
                pool.add(message);
            }
        }
        BTLog.d("BTMessage", "addMessageToPool: message = " + message.hashCode() + ", messagesPool size = " + pool.size());
    }

    public static BTMessage obtain() {
        BTMessage message = null;
        synchronized (poolLock) {
            if (!pool.isEmpty()) {
                message = pool.pop();
            }
        }
        if (message == null) {
            message = new BTMessage();
        }
        BTLog.d("BTMessage", "obtain: message = " + message.hashCode());
        return message;
    }

    public static BTMessage obtain(int what) {
        BTMessage message = obtain();
        message.what = what;
        return message;
    }

    /**
     * The Bundle is created on first use, and clearFields drops it again on recycle.
     */
    public Bundle getData() {
        if (data == null) {
            data = new Bundle();
        }
        return data;
    }

    @Override
    public String toString() {
        return "obj = " + obj + ", what = " + what + ", data = " + data + ", callback = " + callback;
    }

}
