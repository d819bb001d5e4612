/*
 * Keeps its own Matrix as the image's transform and edits it in place from touch input: a
 * ScaleGestureDetector scales it about the pinch focus and one-finger moves translate it.
 * setImageCustomMatrix replaces that matrix and sets the lower zoom bound from its x scale. When
 * operatable is false only the tap detector sees events, yet touches are still consumed.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image placed by a given matrix that the user may move and zoom (up to maxZoom times the
 * given scale) while it is operatable. A single tap is reported either way.
 */
public class TouchImageView extends ImageView {

    public interface OnImgSingleTapUpListener {
        void onImgTapUp();
    }

    private Matrix matrix = new Matrix();
    private Matrix previousMatrix = new Matrix();
    /**
     * Scratch array for Matrix.getValues, reused to read scale and translation without allocating.
     */
    private final float[] m = new float[9];
    private float baseScale = 1f;
    private float maxZoom = 3f;
    private boolean operatable = true;
    private final PointF last = new PointF();
    private boolean dragging;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;
    private OnImgSingleTapUpListener singleTapUpListener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.getValues(m);
                float scale = Math.abs(m[Matrix.MSCALE_X]);
                // Clamps the new scale: with base 0.5 and maxZoom 3, a pinch asking for 2.0 is
                // held at 1.5, and postScale applies target / current so the matrix lands exactly
                // on it.
                float target = Math.max(baseScale, Math.min(baseScale * maxZoom, scale * detector.getScaleFactor()));
                float factor = target / scale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                // A pinch ends the drag, and it stays off until the next down, so a finger left
                // after a pinch does not move the image.
                dragging = false;
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (singleTapUpListener != null) {
                    singleTapUpListener.onImgTapUp();
                }
                return true;
            }
        });
    }

    public void setOnImgSingleTapUpListener(OnImgSingleTapUpListener listener) {
        singleTapUpListener = listener;
    }

    public void setOperatable(boolean operatable) {
        this.operatable = operatable;
    }

    /** Zoom limit, as a multiple of the scale of the matrix last set. */
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    /** Places the image by m; its scale is the smallest the user can zoom out to. */
    public void setImageCustomMatrix(Matrix m) {
        // Copies the given matrix, so later gestures never change the caller's object; null starts
        // from the identity.
        matrix = m != null ? new Matrix(m) : new Matrix();
        matrix.getValues(this.m);
        baseScale = Math.abs(this.m[Matrix.MSCALE_X]);
        // A zero x scale falls back to 1, so the zoom range keeps a positive floor.
        if (baseScale == 0) {
            baseScale = 1f;
        }
        setImageMatrix(matrix);
    }

    public void setImageCustomBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
        setImageMatrix(matrix);
    }

    public void savePreviousMatrix() {
        previousMatrix.set(matrix);
    }

    public Matrix getCurrentMatrix() {
        return new Matrix(matrix);
    }

    public boolean canScrollHorizontallyFroyo(int direction) {
        if (getDrawable() == null || !operatable) {
            return false;
        }
        matrix.getValues(m);
        float x = m[Matrix.MTRANS_X];
        float width = getDrawable().getIntrinsicWidth() * m[Matrix.MSCALE_X];
        // Whether the image is cut off on that side: a negative direction checks the left edge, a
        // positive one the right; a 2000-pixel-wide image at x -500 in a 1080-wide view can scroll
        // both ways, as 1500 > 1080.
        return direction < 0 ? x < 0 : x + width > getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        tapDetector.onTouchEvent(event);
        if (!operatable) {
            return true;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves during a pinch do not translate, but last is still updated so the next
                // drag step does not jump.
                if (dragging && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(matrix);
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return true;
    }
}
