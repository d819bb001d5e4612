package com.dw.btime.media.camera;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Message;

import com.dw.btime.core.utils.BitmapUtils;
import com.dw.btime.util.BTBitmapUtils;

import java.io.File;

/**
 * Writes a captured JPEG upright (turned by the device orientation, front shots flipped) with its
 * place, then hands the result to the callback on the UI thread: what 1 with the
 * BTBitmapUtils.BitmapSaveResult, or what 254 when nothing could be saved.
 */
public class CaptureSaveTask extends AsyncTask<Integer, Void, Message> {
    public interface CaptureResultMsgCallback {
        void handleMsg(Message msg);
    }

    private final byte[] data;
    private final Location location;
    private final int orientation;
    private final boolean backCamera;
    private final CaptureResultMsgCallback callback;

    public CaptureSaveTask(byte[] data, Location location, int orientation, boolean backCamera,
                           CaptureResultMsgCallback callback) {
        this.data = data;
        this.location = location;
        this.orientation = orientation;
        this.backCamera = backCamera;
        this.callback = callback;
    }

    @Override
    protected Message doInBackground(Integer... params) {
        Message msg = new Message();
        msg.what = 254;
        try {
            // the sensor is turned 90 from the device: back adds 90, front takes 270 and is flipped
            int degree = (orientation + 90) % 360;
            BitmapUtils.Direction direction = BitmapUtils.Direction.NONE;
            if (!backCamera) {
                degree = (orientation - 270) % 360;
                if (orientation == 90 || orientation == 270) {
                    direction = BitmapUtils.Direction.HORIZONTAL;
                } else {
                    direction = BitmapUtils.Direction.VERTICAL;
                }
            }
            BTBitmapUtils.BitmapSaveResult result = BTBitmapUtils.saveJPGForClass(data, degree, direction, location, 0, 0, -1, -1);
            if (result != null && result.path != null && new File(result.path).exists()) {
                msg.what = 1;
                msg.obj = result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    @Override
    protected void onPostExecute(Message msg) {
        if (callback != null) {
            callback.handleMsg(msg);
        }
    }
}
