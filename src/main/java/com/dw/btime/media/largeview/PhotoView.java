/*
 * Shows one image fitted and centred in the view, and lets the user zoom it by pinch or double tap
 * and drag it while zoomed. A base matrix fits the drawable into the padded area, a second matrix
 * holds the user's zoom and pan, and applyMatrix multiplies them into the matrix the ImageView
 * draws with each time either one changes. The base is rebuilt when a drawable is set or the frame
 * size changes, and a new drawable also drops any zoom. Every touch goes to both gesture
 * detectors, and while zoomed the parent is told not to steal the gesture.
 */
package com.dw.btime.media.largeview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Page image of the large view: fits the image in the view, pinch and double tap zoom it, a drag
 * moves a zoomed image, a single tap is a click and a long press a long click.
 */
public class PhotoView extends ImageView {
    /**
     * Upper bound of the zoom over the fitted size; a pinch keeps the zoom between 1 and this.
     */
    private static final float MAX_SCALE = 4f;
    /**
     * Fit-and-centre transform from drawable pixels to the padded view area; identity when there
     * is nothing to fit.
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * User zoom and pan, applied after the base in view coordinates; identity means the image sits
     * at its fitted size.
     */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The matrix scale type makes ImageView draw with whatever is passed to setImageMatrix.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Clamps the factor so the resulting zoom stays in [1, MAX_SCALE]: at zoom 3 a
                // factor of 1.5 becomes 4/3, giving 4; at zoom 1.2 a factor of 0.5 becomes 1/1.2,
                // giving 1.
                float scale = getScale();
                if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                } else if (scale * factor < 1f) {
                    factor = 1f / scale;
                }
                // Scaling about the focus point keeps the spot between the fingers still on
                // screen.
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmed taps arrive only once no second tap followed, so a double tap never
                // also clicks.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles zoom: a zoomed image returns to the fitted size with its pan dropped, an
                // unzoomed one doubles about the tapped point.
                if (getScale() > 1f) {
                    mSuppMatrix.reset();
                } else {
                    mSuppMatrix.postScale(2f, 2f, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At the fitted size the drag is not consumed here, so the image never pans.
                if (getScale() <= 1f) {
                    return false;
                }
                // The scroll distances are old minus new position, so they are negated to move the
                // image with the finger.
                mSuppMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * The current zoom over the fitted size, 1 when not zoomed.
     */
    public float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        // Only uniform scales and translations reach the supplementary matrix, so its X scale is
        // the zoom.
        return values[Matrix.MSCALE_X];
    }

    /**
     * A zoomed image keeps the drag inside the pager; at the fitted size the pager pages.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        // Ignores the direction: any horizontal drag of a zoomed image counts as scrollable.
        return getScale() > 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (getScale() > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Always claims the event so the detectors see the rest of the gesture.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image starts unzoomed.
        mSuppMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) {
            updateBaseMatrix();
        }
        return changed;
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        mBaseMatrix.reset();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // Picks the smaller ratio so the whole image fits; a 2000x1000 image in a 1080x1920
            // area scales by 0.54 to 1080x540, then moves down by (1920 - 540) / 2 = 690.
            float scale = Math.min((float) vw / d.getIntrinsicWidth(), (float) vh / d.getIntrinsicHeight());
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate((vw - d.getIntrinsicWidth() * scale) / 2f, (vh - d.getIntrinsicHeight() * scale) / 2f);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        // Base first, then the user matrix, so zoom focus points and pans work in view
        // coordinates.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }
}
