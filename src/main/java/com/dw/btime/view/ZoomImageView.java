/*
 * An ImageView in matrix mode that fits its drawable into the view, centred, and then lets the
 * user zoom from 1x to 3x of that fit by pinching and drag the image. normalizedScale tracks the
 * zoom relative to the fit. Every change to the matrix goes through fixTranslation, which keeps a
 * small image centred and stops a large one from showing a gap at an edge. Positions given out and
 * taken in are fractions of the drawable's size. A zoom and centre saved with
 * savePreviousImageValues are applied again on each refit, which happens when the drawable or the
 * view size changes.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image fitted into the view that can be zoomed (pinch, 1x to 3x of the fit) and dragged.
 * Positions given out and taken in are fractions of the image: the scroll position is the image
 * point at the view's centre, the zoomed rect the part of the image in view.
 */
public class ZoomImageView extends ImageView {

    public enum State { NONE, DRAG, ZOOM, FLING, ANIMATE_ZOOM }

    public interface OnTouchImageViewListener {
        void onMove();
    }

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    public boolean imageRenderedAtLeastOnce;
    private final Matrix matrix = new Matrix();
    /**
     * Scratch array for reading the matrix values, reused so no array is allocated per call.
     */
    private final float[] m = new float[9];
    /**
     * Zoom relative to the fitted scale, kept within MIN_SCALE..MAX_SCALE by scaleImage.
     */
    private float normalizedScale = 1f;
    /**
     * When non-null, fitImageToView reapplies savedScale around this centre point (given as
     * fractions of the image) after every refit.
     */
    private PointF savedFocus;
    private float savedScale = 1f;
    private State state = State.NONE;
    private boolean enableTouch = true;
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;
    private OnTouchImageViewListener listener;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        // onScaleBegin switches the state to ZOOM, so the ACTION_MOVE branch stops dragging while
        // a pinch is under way.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                state = State.ZOOM;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleImage(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        this.listener = listener;
    }

    public void setEnableTouch(boolean enableTouch) {
        this.enableTouch = enableTouch;
    }

    public State getState() {
        return state;
    }

    public float getCurrentZoom() {
        return normalizedScale;
    }

    public float getScale() {
        return normalizedScale;
    }

    public float getTransY() {
        matrix.getValues(m);
        // The vertical offset of the image's top edge in view pixels. It is negative once the
        // image has been dragged up past the top of the view.
        return m[Matrix.MTRANS_Y];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImageToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImageToView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        imageRenderedAtLeastOnce = true;
        super.onDraw(canvas);
    }

    /** Back to the fitted image, forgetting a saved zoom. */
    public void resetZoom() {
        // Clearing savedFocus keeps fitImageToView from applying the saved zoom again.
        savedFocus = null;
        savedScale = 1f;
        normalizedScale = 1f;
        fitImageToView();
    }

    /** Keeps the current zoom and position, to be applied again when the view is refitted. */
    public void savePreviousImageValues() {
        savedScale = normalizedScale;
        savedFocus = getScrollPosition();
    }

    public void setZoom(float scale, float focusX, float focusY) {
        // The scale is divided by normalizedScale because fitImageToView reapplies any saved zoom.
        // For example, with a saved 2x and a requested 3x, the factor applied is 1.5.
        normalizedScale = 1f;
        fitImageToView();
        scaleImage(scale / normalizedScale, getWidth() / 2f, getHeight() / 2f);
        setScrollPosition(focusX, focusY);
    }

    public PointF getScrollPosition() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return new PointF(0.5f, 0.5f);
        }
        // The view's centre is mapped back into drawable pixels and then divided by the drawable's
        // size. Without a usable drawable, the result is the middle (0.5, 0.5).
        PointF p = viewToImage(getWidth() / 2f, getHeight() / 2f);
        return new PointF(p.x / d.getIntrinsicWidth(), p.y / d.getIntrinsicHeight());
    }

    public RectF getZoomedRect() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return new RectF(0, 0, 1, 1);
        }
        PointF tl = viewToImage(0, 0);
        PointF br = viewToImage(getWidth(), getHeight());
        float w = d.getIntrinsicWidth();
        float h = d.getIntrinsicHeight();
        // Clamped to 0..1, because while the image is smaller than the view the view's corners map
        // outside the image.
        return new RectF(Math.max(0, tl.x / w), Math.max(0, tl.y / h), Math.min(1, br.x / w), Math.min(1, br.y / h));
    }

    public boolean canScrollHorizontallyFroyo(int direction) {
        Drawable d = getDrawable();
        if (d == null) {
            return false;
        }
        matrix.getValues(m);
        float x = m[Matrix.MTRANS_X];
        float imageWidth = d.getIntrinsicWidth() * m[Matrix.MSCALE_X];
        if (imageWidth <= getWidth()) {
            return false;
        }
        if (direction < 0) {
            return x < -1f;
        }
        // One pixel of slack on each side, so rounding at an edge is not reported as room to
        // scroll.
        return x + imageWidth > getWidth() + 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableTouch) {
            return false;
        }
        // The scale detector sees every event first, so a pinch can start from any state.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                state = State.DRAG;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == State.DRAG) {
                    translate(event.getX() - last.x, event.getY() - last.y);
                    last.set(event.getX(), event.getY());
                }
                if (listener != null) {
                    listener.onMove();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of a pinch ends the gesture. The remaining finger does not
                // drag from the stale last point until a new ACTION_DOWN arrives.
                state = State.NONE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                state = State.NONE;
                if (listener != null) {
                    listener.onMove();
                }
                break;
        }
        return true;
    }

    private PointF viewToImage(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] pts = {x, y};
        inverse.mapPoints(pts);
        return new PointF(pts[0], pts[1]);
    }

    private void fitImageToView() {
        if (matrix == null) {
            // still in ImageView's constructor
            return;
        }
        Drawable d = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        // Without a drawable with a positive size, or before the view has been laid out, there is
        // nothing to fit, and the matrix keeps its old value.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || vw == 0 || vh == 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // The smaller of the two ratios, so the whole image fits. For example, a 2000×1000
        // drawable in a 1000×1000 view gets fit = 0.5. It is drawn at 1000×500 and shifted down
        // 250 to centre it.
        float fit = Math.min(vw / dw, vh / dh);
        matrix.reset();
        matrix.setScale(fit, fit);
        matrix.postTranslate((vw - dw * fit) / 2f, (vh - dh * fit) / 2f);
        normalizedScale = 1f;
        setImageMatrix(matrix);
        if (savedFocus != null) {
            scaleImage(savedScale, vw / 2f, vh / 2f);
            setScrollPosition(savedFocus.x, savedFocus.y);
        }
    }

    private void scaleImage(float factor, float focusX, float focusY) {
        // The target is clamped and the factor recomputed from it. For example, at 2.5x a factor
        // of 1.5 would give 3.75, so the target becomes 3 and the applied factor 1.2.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, normalizedScale * factor));
        factor = target / normalizedScale;
        normalizedScale = target;
        matrix.postScale(factor, factor, focusX, focusY);
        fixTranslation();
    }

    private void setScrollPosition(float focusX, float focusY) {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // The fractional point is turned into drawable pixels and mapped into the view, then moved
        // to the view's centre. fixTranslation may stop it short near an edge.
        float[] pts = {focusX * d.getIntrinsicWidth(), focusY * d.getIntrinsicHeight()};
        matrix.mapPoints(pts);
        translate(getWidth() / 2f - pts[0], getHeight() / 2f - pts[1]);
    }

    private void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        fixTranslation();
    }

    /** An image smaller than the view stays centred; a larger one may not leave a gap at an edge. */
    private void fixTranslation() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        matrix.getValues(m);
        float w = d.getIntrinsicWidth() * m[Matrix.MSCALE_X];
        float h = d.getIntrinsicHeight() * m[Matrix.MSCALE_Y];
        matrix.postTranslate(fix(m[Matrix.MTRANS_X], getWidth(), w), fix(m[Matrix.MTRANS_Y], getHeight(), h));
        setImageMatrix(matrix);
    }

    private static float fix(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            // Content no larger than the view is centred. For example, 600 of content in a 1000
            // view with trans 50 returns 150, which puts the image at 200.
            return (viewSize - contentSize) / 2f - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        if (trans + contentSize < viewSize) {
            // Larger content is pulled back so no gap shows. For example, content 1500 in a 1000
            // view at trans -800 returns 300 (new trans -500). At trans 100 it returns -100.
            return viewSize - trans - contentSize;
        }
        return 0;
    }
}
