/*
 * Forwards camera preview frames to a Handler as one message carrying the preview width, height
 * and raw frame bytes. The size is read from the PreviewSizeProvider on every frame. After
 * sending, it drops its handler, so each setHandler call delivers at most one frame and later
 * frames are only logged.
 */
package com.dw.btime.qrcode.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import unnamed.PreviewSizeProvider;

/**
 * 预览帧的回调
 *
 */
public final class PreviewCallback implements Camera.PreviewCallback {

    private static final String TAG = "PreviewCallback";

    /**
     * 当前摄像头配置信息中保存的预览分辨率
     */
    private final PreviewSizeProvider resolutionProvider;

    /**
     * 是否单次读取
     */
    private final boolean oneShot;

    /**
     * 获取到预览帧后发送的消息
     */
    private Handler handler;
    private int messageWhat;

    /**
     * oneShot controls whether the camera keeps this callback after a frame; when it is false,
     * onPreviewFrame removes the callback from the camera.
     */
    PreviewCallback(PreviewSizeProvider resolutionProvider, boolean oneShot) {
        this.resolutionProvider = resolutionProvider;
        this.oneShot = oneShot;
    }

    public void setHandler(Handler previewHandler, int previewMessage) {
        this.handler = previewHandler;
        this.messageWhat = previewMessage;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // 获取预览帧分辨率
        Point resolution = resolutionProvider.getPreviewSize();
        if (!oneShot) {
            // 清除预览回调
            camera.setPreviewCallback(null);
        }
        if (handler != null) {
            // 发送带分辨率和预览数据的消息
            final Message message = handler.obtainMessage(messageWhat, resolution.x, resolution.y, data);
            message.sendToTarget();
            // 发送后置空handler
            handler = null;
        } else {
            Log.d(TAG, "Got preview callback, but no handler for it");
        }
    }
}
