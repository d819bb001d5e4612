/*
 * Turns a tap into camera focus and metering. init stores the camera, the preview's rectangle and
 * the focus ring view. touchToFocus maps the tap into the camera's area coordinates, applies it,
 * moves the ring there, and starts an autofocus whose callback colors the ring. uninit cancels
 * autofocus and hides the ring. Taps before init, after uninit, or outside the preview are
 * ignored.
 */
package com.dw.btime.media.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Tap to focus on an open camera: the tap inside the preview area becomes the camera's focus and
 * metering area, and the focus view shows the ring there with the outcome.
 */
public class FocusAdaptor {
    /**
     * Half the side of the focus square in camera area units: 200 of the 2000-wide space, a tenth
     * of the preview.
     */
    private static final int AREA_HALF = 100;

    private Camera mCamera;
    /**
     * Rect.set copies the values in init, so the caller may reuse its own Rect.
     */
    private final Rect mPreviewArea = new Rect();
    private FocusView mFocusView;

    public void init(Camera camera, Rect previewArea, FocusView focusView) {
        mCamera = camera;
        mPreviewArea.set(previewArea);
        mFocusView = focusView;
    }

    public void uninit() {
        if (mCamera != null) {
            try {
                mCamera.cancelAutoFocus();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        mCamera = null;
        if (mFocusView != null) {
            mFocusView.setInvisibilityDelayed(0);
        }
    }

    public void touchToFocus(int x, int y) {
        // The isEmpty check also keeps width and height nonzero for the divisions below.
        if (mCamera == null || mPreviewArea.isEmpty() || !mPreviewArea.contains(x, y)) {
            return;
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            // the camera's area space is -1000..1000 over the preview
            int cx = (x - mPreviewArea.left) * 2000 / mPreviewArea.width() - 1000;
            int cy = (y - mPreviewArea.top) * 2000 / mPreviewArea.height() - 1000;
            // Clamping keeps the square inside -1000..1000, the range setParameters accepts, so an
            // edge tap gets a smaller area; for example, cx=950 gives a right edge of 1000, not
            // 1050.
            Rect area = new Rect(clamp(cx - AREA_HALF), clamp(cy - AREA_HALF), clamp(cx + AREA_HALF), clamp(cy + AREA_HALF));
            List<Camera.Area> areas = new ArrayList<>();
            // A single area at the highest weight of 1000.
            areas.add(new Camera.Area(area, 1000));
            // Areas are set only where the camera reports support for them.
            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(areas);
            }
            if (params.getMaxNumMeteringAreas() > 0) {
                params.setMeteringAreas(areas);
            }
            if (params.getSupportedFocusModes() != null
                    && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            // Parameters are applied before autoFocus so this focus uses the new area and mode.
            mCamera.setParameters(params);
            showRing(x, y);
            // Stops a focus still running from an earlier tap before starting this one.
            mCamera.cancelAutoFocus();
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (mFocusView != null) {
                        if (success) {
                            mFocusView.focusSucceed();
                        } else {
                            mFocusView.focusFailed();
                        }
                        // Hides the ring half a second after the result, replacing the 3 s
                        // fallback set in showRing.
                        mFocusView.setInvisibilityDelayed(500);
                    }
                }
            });
        } catch (RuntimeException e) {
            // A failing camera call drops the tap. If it fails after showRing, the ring hides on
            // its 3 s fallback.
            e.printStackTrace();
        }
    }

    private void showRing(int x, int y) {
        if (mFocusView == null) {
            return;
        }
        ViewGroup.LayoutParams lp = mFocusView.getLayoutParams();
        // Moving the ring needs margin layout params and a fixed size; otherwise it shows where it
        // already is. The margins center it on the tap; for example, an 80 px ring at x=400 gets
        // left margin 360.
        if (lp instanceof ViewGroup.MarginLayoutParams && lp.width > 0 && lp.height > 0) {
            ((ViewGroup.MarginLayoutParams) lp).leftMargin = x - lp.width / 2;
            ((ViewGroup.MarginLayoutParams) lp).topMargin = y - lp.height / 2;
            mFocusView.setLayoutParams(lp);
        }
        mFocusView.startFocus();
        // Fallback hide in case no autofocus result arrives.
        mFocusView.setInvisibilityDelayed(3000);
    }

    private static int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }
}
