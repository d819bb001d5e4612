/*
 * Wraps one android.hardware.Camera and a MediaRecorder behind string camera ids. Callers open a
 * camera, give it a TextureView, call startPreview once its SurfaceTexture exists, and then pick
 * photo or video mode. Both modes push the stored sizes, focus and flash through applyParameters,
 * which pauses a running preview around the change. The stored window rotation and the camera's
 * facing feed displayOrientation, which both the preview turn and the touch-to-focus mapping use.
 * Recording borrows the unlocked camera, each path that ends a recording relocks it, and releasing
 * the camera stops any recording first.
 */
package com.dw.btime.qbb_camera.compat;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.location.Location;
import android.media.MediaRecorder;
import android.view.TextureView;

import com.dw.btime.qbb_camera.ICameraStatusCallback;
import com.dw.btime.qbb_camera.ICaptureCallback;
import com.dw.btime.qbb_camera.IFocusCallback;
import com.dw.btime.qbb_camera.IRecordCallback;
import com.dw.btime.qbb_camera.config.FlashMode;
import com.dw.btime.qbb_camera.config.RecorderConfig;
import com.dw.btime.qbb_camera.config.SupportSizesResult;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One camera to preview on a TextureView, take photos and record videos with. It runs on
 * android.hardware.Camera only, so the compat mode never picks a newer API.
 */
public class CameraCompat {
    public enum CompatMode {
        AUTO, FORCE_OLD
    }

    /**
     * Null while closed, and cameraId is -1 at the same times. isFront and displayOrientation read
     * cameraId, so they are reached only from methods that first check that a camera is open.
     */
    private Camera camera;
    private int cameraId = -1;
    private ICameraStatusCallback statusCallback;
    private TextureView surfaceView;
    /**
     * Tracks whether this class has the preview running, so resumePreview and applyParameters know
     * whether to restart it; onPictureTaken clears it because the preview stops after a photo.
     */
    private boolean previewing;
    private boolean videoMode;
    /**
     * 0 means unset: applyParameters then keeps the driver's size, and correctDisplayOrientation
     * skips scaling.
     */
    private int previewWidth;
    private int previewHeight;
    private int pictureWidth;
    private int pictureHeight;
    /** Sizes below this are left out of the supported sizes. */
    private int filterWidth;
    /**
     * With both filter values at 0, the default, every size passes.
     */
    private int filterHeight;
    private FlashMode flashMode = FlashMode.FLASH_MODE_OFF;
    private Location gpsInfo;
    private int windowRotation;
    private RecorderConfig recorderConfig;
    private MediaRecorder recorder;
    private String recordPath;

    public CameraCompat(Context context, CompatMode mode) {
    }

    public boolean isNewApi() {
        return false;
    }

    public void setFilterSize(int width, int height) {
        filterWidth = width;
        filterHeight = height;
    }

    /**
     * Ids are the indexes 0 to n-1 as strings. The other methods parse them back with
     * Integer.parseInt, so any other string throws NumberFormatException.
     */
    public String[] getCameraIds() {
        String[] ids = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = String.valueOf(i);
        }
        return ids;
    }

    public boolean isBackCamera(String cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Integer.parseInt(cameraId), info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /** Reads the sizes from the open camera, or opens the camera for a moment when it is another. */
    public SupportSizesResult getAllSupportSize(String cameraId) {
        int id = Integer.parseInt(cameraId);
        Camera c = camera;
        boolean opened = false;
        // A camera already held under this id is read as it is, because Camera.open on it would
        // throw; any other id is opened just for this read.
        if (c == null || id != this.cameraId) {
            c = Camera.open(id);
            opened = true;
        }
        try {
            Camera.Parameters p = c.getParameters();
            SupportSizesResult result = new SupportSizesResult();
            result.mSupportPictureSizes = toRects(p.getSupportedPictureSizes());
            result.mSupportPreviewSizes = toRects(p.getSupportedPreviewSizes());
            // null: videos take the preview sizes
            List<Camera.Size> video = p.getSupportedVideoSizes();
            result.mSupportVideoSizes = toRects(video != null ? video : p.getSupportedPreviewSizes());
            return result;
        } finally {
            if (opened) {
                c.release();
            }
        }
    }

    private List<Rect> toRects(List<Camera.Size> sizes) {
        List<Rect> rects = new ArrayList<>();
        if (sizes == null) {
            return rects;
        }
        // The long side is compared with the long side, so orientation does not matter: with a
        // 1280x720 filter, 1920x1080 and 1080x1920 pass while 640x480 is dropped.
        int minLong = Math.max(filterWidth, filterHeight);
        int minShort = Math.min(filterWidth, filterHeight);
        for (Camera.Size size : sizes) {
            if (Math.max(size.width, size.height) >= minLong && Math.min(size.width, size.height) >= minShort) {
                rects.add(new Rect(0, 0, size.width, size.height));
            }
        }
        return rects;
    }

    public void openCamera(String cameraId, ICameraStatusCallback callback) {
        // If a camera was open, releasing it fires onCameraClose on the previous callback before
        // the new callback is stored.
        releaseCamera();
        statusCallback = callback;
        try {
            int id = Integer.parseInt(cameraId);
            camera = Camera.open(id);
            // A null camera takes the same error path as a thrown exception.
            if (camera == null) {
                throw new RuntimeException("camera " + cameraId + " can't be opened");
            }
            this.cameraId = id;
        } catch (RuntimeException e) {
            camera = null;
            this.cameraId = -1;
            if (callback != null) {
                callback.onCameraError(e);
            }
            return;
        }
        if (callback != null) {
            callback.onCameraOpened();
        }
    }

    public void releaseCamera() {
        if (camera == null) {
            return;
        }
        // The recorder holds the camera unlocked, so it is stopped and the camera relocked before
        // the camera is released.
        stopRecord();
        try {
            camera.stopPreview();
        } catch (RuntimeException e) {
            // already stopped
        }
        camera.release();
        camera = null;
        cameraId = -1;
        previewing = false;
        if (statusCallback != null) {
            statusCallback.onCameraClose();
        }
    }

    public void destroy() {
        releaseCamera();
        // The callback is dropped only after releaseCamera, so it still gets onCameraClose.
        statusCallback = null;
        surfaceView = null;
    }

    public void setSurfaceView(TextureView view) {
        surfaceView = view;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setPictureSize(int width, int height) {
        pictureWidth = width;
        pictureHeight = height;
    }

    public void startPreview() {
        // Without an open camera or a ready SurfaceTexture this does nothing, so it has to be
        // called again once the texture is available.
        if (camera == null || surfaceView == null || surfaceView.getSurfaceTexture() == null) {
            return;
        }
        try {
            camera.setPreviewTexture(surfaceView.getSurfaceTexture());
        } catch (Exception e) {
            // The checked IOException from setPreviewTexture is wrapped, so the caller sees an
            // unchecked exception.
            throw new RuntimeException(e);
        }
        camera.setDisplayOrientation(displayOrientation());
        camera.startPreview();
        previewing = true;
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            previewing = false;
        }
    }

    public void resumePreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    /** Photo mode: the preview and picture sizes, the flash and continuous picture focus. */
    public void changeToCaptureMode() {
        videoMode = false;
        applyParameters();
    }

    /** Video mode: the preview size, no flash, continuous video focus; config is what startRecord records with. */
    public void changeToVideoRecordMode(RecorderConfig config) {
        videoMode = true;
        recorderConfig = config;
        applyParameters();
    }

    private void applyParameters() {
        if (camera == null) {
            return;
        }
        // sizes change only while the preview is stopped
        boolean wasPreviewing = previewing;
        if (wasPreviewing) {
            camera.stopPreview();
            previewing = false;
        }
        // Starts from the driver's current parameters, so values set elsewhere, such as zoom,
        // carry over.
        Camera.Parameters p = camera.getParameters();
        if (previewWidth > 0 && previewHeight > 0) {
            p.setPreviewSize(previewWidth, previewHeight);
        }
        List<String> focusModes = p.getSupportedFocusModes();
        List<String> flashModes = p.getSupportedFlashModes();
        p.setRecordingHint(videoMode);
        if (!videoMode) {
            if (pictureWidth > 0 && pictureHeight > 0) {
                p.setPictureSize(pictureWidth, pictureHeight);
            }
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            // A flash value the camera does not list is skipped silently, and the current flash
            // stays.
            if (flashModes != null && flashModes.contains(flashMode.value)) {
                p.setFlashMode(flashMode.value);
            }
        } else {
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
        }
        // Camera.setParameters throws a RuntimeException when the driver rejects a value, such as
        // an unsupported size; nothing here catches it.
        camera.setParameters(p);
        if (wasPreviewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    /** The flash for photos; applied at once when applyNow, else with the next mode change. */
    public void setFlashMode(FlashMode mode, boolean applyNow) {
        flashMode = mode;
        // In video mode the value is only stored, since applyParameters keeps the flash off there;
        // changeToCaptureMode applies it later.
        if (applyNow && camera != null && !videoMode) {
            Camera.Parameters p = camera.getParameters();
            List<String> flashModes = p.getSupportedFlashModes();
            if (flashModes != null && flashModes.contains(mode.value)) {
                p.setFlashMode(mode.value);
                camera.setParameters(p);
            }
        }
    }

    /** The place written into the photos taken from now on. */
    public void setGpsInfo(Location location) {
        gpsInfo = location;
    }

    /** The display rotation in degrees (0, 90, 180, 270); the preview is turned to match. */
    public void setWindowOrientation(int degrees) {
        windowRotation = degrees;
        if (camera != null) {
            camera.setDisplayOrientation(displayOrientation());
        }
    }

    /** Turns the preview to the display and scales it to fill the view without stretching. */
    public void correctDisplayOrientation(TextureView view) {
        if (camera == null || view == null) {
            return;
        }
        int degrees = displayOrientation();
        camera.setDisplayOrientation(degrees);
        int vw = view.getWidth();
        int vh = view.getHeight();
        if (vw == 0 || vh == 0 || previewWidth == 0 || previewHeight == 0) {
            return;
        }
        // At 90 or 270 degrees the preview's width and height swap to match the turned image.
        float pw = degrees % 180 == 0 ? previewWidth : previewHeight;
        float ph = degrees % 180 == 0 ? previewHeight : previewWidth;
        // The larger factor makes the preview cover the view and crops what overflows. The
        // TextureView already stretches the frame to its own size, so the matrix scales relative
        // to that. Example: a 1080x1440 view and a 1920x1080 preview at 90 degrees give pw 1080,
        // ph 1920 and scale max(1, 0.75) = 1, so x stays at 1 and y scales by 1920/1440 = 1.33
        // about the centre, cropping top and bottom.
        float scale = Math.max(vw / pw, vh / ph);
        Matrix matrix = new Matrix();
        matrix.setScale(pw * scale / vw, ph * scale / vh, vw / 2f, vh / 2f);
        view.setTransform(matrix);
    }

    private boolean isFront() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Example: a front camera mounted at 270 with the display at 90 gives (360 - 0) % 360 = 0;
        // a back camera at 90 with the display at 270 gives (90 - 270 + 360) % 360 = 180.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // the front preview is mirrored
            return (360 - (info.orientation + windowRotation) % 360) % 360;
        }
        return (info.orientation - windowRotation + 360) % 360;
    }

    public void takePicture(final ICaptureCallback callback) {
        if (camera == null) {
            // callback must not be null, since every path calls it without a check.
            callback.onCaptureFail(new IllegalStateException("camera is not open"));
            return;
        }
        try {
            Camera.Parameters p = camera.getParameters();
            // Old GPS data is cleared first, so a null location writes none instead of an earlier
            // place.
            p.removeGpsData();
            if (gpsInfo != null) {
                p.setGpsLatitude(gpsInfo.getLatitude());
                p.setGpsLongitude(gpsInfo.getLongitude());
                p.setGpsAltitude(gpsInfo.getAltitude());
                // Location time is in milliseconds, and the GPS timestamp is in seconds.
                p.setGpsTimestamp(gpsInfo.getTime() / 1000);
                if (gpsInfo.getProvider() != null) {
                    p.setGpsProcessingMethod(gpsInfo.getProvider());
                }
            }
            camera.setParameters(p);
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    // the preview stops once the picture is taken
                    previewing = false;
                    try {
                        // Restarting gets the camera ready for the next shot; a failure here is
                        // only logged, and the photo is still delivered.
                        c.startPreview();
                        previewing = true;
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    if (data == null || data.length == 0) {
                        callback.onCaptureFail(new RuntimeException("no picture data"));
                    } else {
                        callback.onCaptureCompleted(data);
                    }
                }
            });
        } catch (RuntimeException e) {
            // Failures thrown while setting up or starting the capture reach the callback here
            // instead of the caller.
            callback.onCaptureFail(e);
        }
    }

    /** Records the camera and the microphone to path with the config of changeToVideoRecordMode. */
    public void startRecord(String path, final IRecordCallback callback) {
        if (camera == null || recorderConfig == null || recorderConfig.baseProfile == null) {
            callback.onError(new IllegalStateException("camera is not ready to record"));
            return;
        }
        recordPath = path;
        recorder = new MediaRecorder();
        try {
            // MediaRecorder requires this order: unlock the camera and hand it over, set both
            // sources before setProfile, then set the output file, prepare and start.
            camera.unlock();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setProfile(recorderConfig.baseProfile);
            recorder.setOutputFile(path);
            recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    // The recorder is released, and the camera relocked, before the error is
                    // reported.
                    releaseRecorder();
                    callback.onError(new RuntimeException("MediaRecorder error " + what + ", " + extra));
                }
            });
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // Any failed step, including prepare or start, releases the recorder so the camera is
            // locked again.
            releaseRecorder();
            callback.onError(e);
        }
    }

    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
            // example when stop comes right after start.
            recorder.stop();
        } catch (RuntimeException e) {
            // nothing valid was recorded: the file is emptied so the caller drops it
            try {
                // Opening a FileOutputStream on the path truncates the file to zero bytes.
                new FileOutputStream(recordPath).close();
            } catch (Exception ignored) {
                // no file
            }
        }
        releaseRecorder();
    }

    private void releaseRecorder() {
        if (recorder == null) {
            return;
        }
        // setCamera took the camera over after unlock, so it is relocked here before this class
        // uses it again; a failed lock is only logged.
        recorder.reset();
        recorder.release();
        recorder = null;
        if (camera != null) {
            try {
                camera.lock();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void zoomIn() {
        zoomBy(1);
    }

    public void zoomOut() {
        zoomBy(-1);
    }

    private void zoomBy(int step) {
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        if (!p.isZoomSupported()) {
            return;
        }
        // Each call moves one zoom step, bounded to 0..getMaxZoom; at a bound the value does not
        // change and setParameters is skipped, as with zoomOut at 0.
        int zoom = Math.max(0, Math.min(p.getMaxZoom(), p.getZoom() + step));
        if (zoom != p.getZoom()) {
            p.setZoom(zoom);
            camera.setParameters(p);
        }
    }

    /**
     * Focuses and meters on a size x size square around (x, y) of a viewWidth x viewHeight preview.
     */
    public void setFocusArea(float x, float y, int size, int viewWidth, int viewHeight, final IFocusCallback callback) {
        // Bad sizes or a closed camera return without any callback.
        if (camera == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // view to driver coordinates (-1000..1000), undoing the mirror and the display turn
        Matrix matrix = new Matrix();
        // The forward matrix maps driver coordinates to the view: it mirrors for the front camera,
        // turns by the display orientation, scales 2000 units to the view size, and moves the
        // origin to the view's centre. Its inverse maps the touch square back.
        matrix.setScale(isFront() ? -1 : 1, 1);
        matrix.postRotate(displayOrientation());
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        // The square is kept inside the view: in a 1000x2000 view with size 200, a touch at (950,
        // 100) gives left 800 and top 0, so the square spans 800..1000 by 0..200.
        float left = Math.max(0, Math.min(viewWidth - size, x - size / 2f));
        float top = Math.max(0, Math.min(viewHeight - size, y - size / 2f));
        RectF rectF = new RectF(left, top, left + size, top + size);
        // For a back camera at display orientation 0 that square maps to 600..1000 by -1000..-800:
        // shift by (-500, -1000), then scale x by 2 and y by 1.
        inverse.mapRect(rectF);
        // Camera.Area needs every edge within -1000..1000, so each rounded edge is bounded.
        Rect rect = new Rect(clamp(rectF.left), clamp(rectF.top), clamp(rectF.right), clamp(rectF.bottom));
        // Weight 1000 is the top of Camera.Area's 1..1000 range; with only one area it just has to
        // be valid.
        List<Camera.Area> areas = Collections.singletonList(new Camera.Area(rect, 1000));
        try {
            camera.cancelAutoFocus();
            Camera.Parameters p = camera.getParameters();
            // Areas are set only when the driver supports them, so setParameters does not reject
            // the call.
            if (p.getMaxNumFocusAreas() > 0) {
                p.setFocusAreas(areas);
            }
            if (p.getMaxNumMeteringAreas() > 0) {
                p.setMeteringAreas(areas);
            }
            List<String> focusModes = p.getSupportedFocusModes();
            // autoFocus uses the areas only in auto mode; the mode stays auto until the next mode
            // change sets the focus mode again.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(p);
            callback.onStartFocus();
            // Success or failure arrives later through this autoFocus callback.
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera c) {
                    if (success) {
                        callback.onFocusSuccess();
                    } else {
                        callback.onFocusFail();
                    }
                }
            });
        } catch (RuntimeException e) {
            // The call is rejected only here; onStartFocus may already have run if autoFocus
            // itself threw.
            callback.onFocusFail();
        }
    }

    private static int clamp(float v) {
        return Math.max(-1000, Math.min(1000, Math.round(v)));
    }
}
