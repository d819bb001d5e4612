package com.dw.btime.engine.handler;

import unnamed.HandlerManager;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Wraps the shared HandlerManager singleton. Sends are registered under this handler's key, and
 * sends and removals are tagged with its token, so removal calls only touch this handler's
 * entries.
 */
public class BTHandler {

    private static final AtomicLong sKeySeq = new AtomicLong();

    private Object token;
    private String key;

    public BTHandler(Object token,HandlerCallback callback) {
        // Without a token, the key comes from the current time in milliseconds and a per-process
        // sequence number, so token-less handlers get distinct keys. Tokens with equal hashCode
        // get the same key.
        if (token == null) {
            key = String.format("%s_%s_%s", "HandlerCallback", System.currentTimeMillis(), sKeySeq.incrementAndGet());
            this.token = new Object();
        } else {
            this.token = token;
            key = String.format("%s_%s", "HandlerCallback", token.hashCode());
        }
        registerCallback(callback);
    }

    private void registerCallback(HandlerCallback callback) {
        HandlerManager.getInstance().register(key,callback);
    }

    public void removeMessages(int what) {
        HandlerManager.getInstance().removeMessages(what,token);
    }

    public void removeCallback(Runnable runnable) {
        HandlerManager.getInstance().removeCallback(runnable,token);
    }

    /**
     * Queued entries are removed by token before the key's callback is unregistered.
     */
    public void removeCallbacksAndMessages() {
        HandlerManager.getInstance().removeAll(token);
        HandlerManager.getInstance().unregister(key);
    }

    /**
     * Unlike the send methods, this passes no key; the token lets removeCallback and
     * removeCallbacksAndMessages cancel it.
     */
    public void post(Runnable runnable) {
        HandlerManager.getInstance().post(runnable, token);
    }

    public final void sendMessage(BTMessage msg) {
        sendMessageDelayed(msg,0);
    }

    public final void sendMessageDelayed(BTMessage msg,long delayMillis) {
        HandlerManager.getInstance().sendDelayedMessage(key,msg,delayMillis,token);
    }

    public final void sendEmptyMessage(int what) {
        sendEmptyMessageDelayed(what, 0);
    }

    public final void sendEmptyMessageDelayed(int what, long delayMillis) {
        HandlerManager.getInstance().sendDelayedWhat(key,what,delayMillis,token);
    }


    public final BTMessage obtainMessage() {
        return BTMessage.obtain();
    }

    public final BTMessage obtainMessage(int what) {
        return BTMessage.obtain(what);
    }

    public  final  boolean hasMessages(int what){
        return HandlerManager.getInstance().hasMessages(what,token);
    }

}
