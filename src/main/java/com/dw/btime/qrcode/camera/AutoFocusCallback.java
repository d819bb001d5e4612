/*
 * Passes the Camera auto-focus result on to a Handler. After each focus result it posts one
 * message carrying the success flag, delayed by AUTOFOCUS_INTERVAL_MS, and then drops the handler.
 * setHandler must therefore be called again before each autofocus whose result should be
 * delivered.
 */
package com.dw.btime.qrcode.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 自动聚焦回调
 */
public final class AutoFocusCallback implements Camera.AutoFocusCallback {

    private static final String TAG = "AutoFocusCallback";

    /**
     * 聚焦消息的发送延迟，1.5秒
     */
    private static final long AUTOFOCUS_INTERVAL_MS = 1500L;

    /**
     * 触发聚焦回调后发送的消息
     */
    private Handler handler;
    /**
     * The what code of the posted message; the message's obj is the Boolean success flag.
     */
    private int messageWhat;


    /**
     * 设置聚焦消息和聚焦消息代码
     * @param previewHandler 聚焦时发送消息的Handler
     * @param previewMessage 聚焦时发送消息的代码
     */
    public void setHandler(Handler previewHandler, int previewMessage) {
        this.handler = previewHandler;
        this.messageWhat = previewMessage;
    }

    /**
     * 聚焦结束回调
     *
     * @param success 聚焦是否成功
     * @param camera The camera which autofocused.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            final Message message = handler.obtainMessage(messageWhat, success);
            // 1.5秒后发送消息
            handler.sendMessageDelayed(message, AUTOFOCUS_INTERVAL_MS);
            // 聚焦结束，置空handler
            this.handler = null;
        } else {
            // Reached when a focus callback comes in after the handler was already used and not
            // set again, so nothing is posted.
            Log.d(TAG, "Got auto-focus callback, but no handler for it");
        }
    }

}
