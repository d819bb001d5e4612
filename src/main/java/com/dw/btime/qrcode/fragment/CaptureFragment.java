/*
 * Opens the back camera on the preview surface and decodes its preview frames on a HandlerThread,
 * while the camera's auto focus keeps being renewed through mainHandler. Control runs from
 * previewCallback, which queues frames to decodeHandler, to decode, and back to the main thread,
 * where the first result is handed out. The scanning flag gates every step: surfaceCreated and
 * retryScan set it, and a delivered result, closeCamera and stopViewFinder clear it. onResume must
 * create the decode thread before frames can be queued; onPause closes the camera and then quits
 * that thread.
 */
package com.dw.btime.qrcode.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dw.btime.qrcode.camera.AutoFocusCallback;
import com.dw.btime.qrcode.utils.CodeUtils;
import com.dw.btime.qrcode.utils.ZXingLibrary;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Camera preview with a viewfinder: each preview frame is decoded for a QR code on a worker
 * thread until one is found; the result goes to the AnalyzeCallback and scanning stops until
 * retryScan.
 */
public class CaptureFragment extends Fragment implements SurfaceHolder.Callback {
    private static final int MSG_FOCUS = 1;
    private static final int MSG_DECODE = 2;

    public interface CameraInitCallBack {
        /** e is null when the camera opened. */
        void callBack(Exception e);
    }

    private CodeUtils.AnalyzeCallback analyzeCallback;
    private CameraInitCallBack cameraInitCallBack;
    private Camera camera;
    private ViewfinderView viewfinderView;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final AutoFocusCallback autoFocusCallback = new AutoFocusCallback();
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean scanning;
    private SurfaceHolder surfaceHolder;

    /**
     * Reacts to MSG_FOCUS, the message handed to autoFocusCallback, by asking for focus again; the
     * camera check skips requests that arrive after closeCamera.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FOCUS && camera != null) {
                requestFocus();
            }
        }
    };

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            // The hasMessages check keeps at most one frame waiting in the decode queue, and
            // frames that arrive meanwhile are dropped; a null decodeHandler means the fragment is
            // paused.
            if (decodeHandler != null && scanning && !decodeHandler.hasMessages(MSG_DECODE)) {
                Camera.Size size = cam.getParameters().getPreviewSize();
                // Width goes in arg1 and height in arg2, the order decodeHandler unpacks them in
                // before calling decode.
                decodeHandler.obtainMessage(MSG_DECODE, size.width, size.height, data).sendToTarget();
            }
        }
    };

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    public void setCameraInitCallBack(CameraInitCallBack callBack) {
        this.cameraInitCallBack = callBack;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Limits the reader to QR codes and reads their text as UTF-8; decodeWithState later
        // decodes with these hints.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        SurfaceView surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder().addCallback(this);
        // -1 is MATCH_PARENT, so both views fill the root, and the viewfinder, added second, draws
        // over the preview.
        root.addView(surfaceView, new FrameLayout.LayoutParams(-1, -1));
        viewfinderView = new ViewfinderView(getContext());
        root.addView(viewfinderView, new FrameLayout.LayoutParams(-1, -1));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new thread each time, because onPause quits the old one.
        decodeThread = new HandlerThread("qrcode-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        // A surface that outlived the pause gets no new surfaceCreated call, so the camera is
        // reopened here.
        if (surfaceHolder != null && camera == null) {
            surfaceCreated(surfaceHolder);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        closeCamera();
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
        }
        // With the handler gone, previewCallback stops queueing frames.
        decodeHandler = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        try {
            // The no-argument open gives the first back-facing camera, or null when there is none;
            // the RuntimeException sends that case to the same catch as other failures.
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no back camera");
            }
            // Only the on-screen preview is turned to portrait; the frame bytes passed to
            // previewCallback keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // Set before the preview callback is registered, so the first frames are already
            // decoded.
            scanning = true;
            camera.setPreviewCallback(previewCallback);
            requestFocus();
            if (cameraInitCallBack != null) {
                cameraInitCallBack.callBack(null);
            }
        } catch (Exception e) {
            // Releases a camera that opened but then failed, such as when setPreviewDisplay
            // throws.
            closeCamera();
            if (cameraInitCallBack != null) {
                cameraInitCallBack.callBack(e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so onResume does not try to reopen the camera on a surface that is gone.
        surfaceHolder = null;
        closeCamera();
    }

    private void closeCamera() {
        // Clearing scanning first stops new frames from being queued and makes the main-thread
        // result runnable drop any result still in flight.
        scanning = false;
        // Drops a pending focus request so that none reaches a released camera.
        mainHandler.removeMessages(MSG_FOCUS);
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void requestFocus() {
        try {
            autoFocusCallback.setHandler(mainHandler, MSG_FOCUS);
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            // Cameras without auto focus keep scanning at a fixed focus.
        }
    }

    /** On the decode thread: one frame, in the camera's NV21 layout. */
    private void decode(byte[] data, int width, int height) {
        // Takes the full frame, not the viewfinder square: in NV21 the first width*height bytes
        // are the luma plane this source reads, e.g. 921600 bytes for a 1280x720 preview.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException ignore) {
        } finally {
            // Resets the reader after each attempt, found or not, so one frame leaves no state for
            // the next.
            reader.reset();
        }
        if (result == null) {
            return;
        }
        final String text = result.getText();
        // A reduced greyscale copy of the decoded frame, handed to the callback with the text.
        final Bitmap thumb = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        // The result is handed out on the main thread; because scanning is cleared only there, a
        // second frame decoded in the meantime finds it false and is dropped, so only the first
        // result reaches analyzeCallback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!scanning) {
                    return;
                }
                scanning = false;
                if (analyzeCallback != null) {
                    analyzeCallback.onAnalyzeSuccess(thumb, text);
                }
            }
        });
    }

    /** Scans again after a result that could not be used. */
    public void retryScan() {
        // With no open camera nothing changes; scanning resumes when surfaceCreated opens one.
        if (camera != null) {
            scanning = true;
        }
    }

    /** Hides the viewfinder and stops decoding, e.g. while there is no network. */
    public void stopViewFinder() {
        scanning = false;
        if (viewfinderView != null) {
            viewfinderView.setVisibility(View.INVISIBLE);
        }
    }

    public void drawViewfinder() {
        if (viewfinderView != null) {
            viewfinderView.setVisibility(View.VISIBLE);
            viewfinderView.invalidate();
        }
        // Makes the viewfinder visible again and resumes scanning through retryScan.
        retryScan();
    }

    /** Dims the screen around a centred square frame. */
    private static class ViewfinderView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect frame = new Rect();

        ViewfinderView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            // Falls back to the view width while ZXingLibrary has no screen width (0).
            int screen = ZXingLibrary.screenWidth > 0 ? ZXingLibrary.screenWidth : w;
            // The square is two thirds of the smaller width, e.g. w 1080, h 1920, screen 1080:
            // side 720, left 180, top 600, frame (180, 600, 900, 1320).
            int side = Math.min(screen, w) * 2 / 3;
            int left = (w - side) / 2;
            int top = (h - side) / 2;
            frame.set(left, top, left + side, top + side);
            paint.setStyle(Paint.Style.FILL);
            // Translucent black (alpha 0x60) for the four strips above, left of, right of and
            // below the frame.
            paint.setColor(0x60000000);
            canvas.drawRect(0, 0, w, frame.top, paint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
            canvas.drawRect(frame.right, frame.top, w, frame.bottom, paint);
            canvas.drawRect(0, frame.bottom, w, h, paint);
            paint.setStyle(Paint.Style.STROKE);
            // The white border is 2 dp wide, converted to pixels with the screen density.
            paint.setStrokeWidth(2 * ZXingLibrary.density);
            paint.setColor(Color.WHITE);
            canvas.drawRect(frame, paint);
        }
    }
}
