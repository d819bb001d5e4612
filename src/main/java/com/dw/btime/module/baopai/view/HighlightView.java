/*
 * Holds a crop rectangle in image coordinates and a matrix that maps it to view coordinates, and
 * draws, hit-tests and drags that frame for its host view. setup must run before drawing or
 * touches: it copies the matrix, the rect and the image bounds, and records the starting aspect
 * ratio. getHit tests each touch against the mapped rect. handleMotion scales the view-pixel drag
 * into image units before moving or resizing mCropRect inside the image bounds. Every change
 * recomputes the view rect and invalidates the host.
 */
package com.dw.btime.module.baopai.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

import com.dw.btime.module.baopai.base.BPConfig;

/**
 * The crop frame drawn over the photo. mCropRect (image coordinates) is the frame grown by half a
 * handle diameter on every side; getRealCropRect gives the frame itself. Edges and corners are
 * dragged to resize it, the inside to move it, always within the image rect.
 */
public class HighlightView {
    /**
     * Bit flags that getHit combines with OR. GROW_NONE is itself bit 1, so any edge result still
     * carries it. That is why edges are tested with masks rather than equality, while MOVE
     * replaces the value outright.
     */
    public static final int GROW_NONE = 1;
    public static final int GROW_LEFT_EDGE = 1 << 1;
    public static final int GROW_RIGHT_EDGE = 1 << 2;
    public static final int GROW_TOP_EDGE = 1 << 3;
    public static final int GROW_BOTTOM_EDGE = 1 << 4;
    public static final int MOVE = 1 << 5;

    private final View context;
    public RectF mCropRect;
    private Rect drawRect;
    private RectF imageRect;
    private Matrix matrix;
    private boolean circle;
    private boolean maintainAspectRatio;
    private boolean freeRatio = true;
    private boolean focused;
    private float initialAspectRatio;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HighlightView(View context) {
        this.context = context;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3f);
        outlinePaint.setColor(Color.WHITE);
        dimPaint.setColor(Color.argb(0x88, 0, 0, 0));
        handlePaint.setColor(Color.WHITE);
    }

    public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean maintainAspectRatio) {
        this.matrix = new Matrix(m);
        this.mCropRect = new RectF(cropRect);
        this.imageRect = new RectF(imageRect);
        this.circle = circle;
        this.maintainAspectRatio = maintainAspectRatio;
        // Width over height of the starting rect; for example, 400x300 gives 1.33. A zero height
        // falls back to 1 so there is no division by zero.
        this.initialAspectRatio = cropRect.height() == 0 ? 1 : cropRect.width() / cropRect.height();
        drawRect = computeLayout();
    }

    public void setFocus(boolean focused) {
        this.focused = focused;
        drawRect = computeLayout();
        context.invalidate();
    }

    public boolean hasFocus() {
        return focused;
    }

    public void setFreeRatio(boolean freeRatio) {
        this.freeRatio = freeRatio;
    }

    /** The crop rect (with the handle margin) in image coordinates, rounded. */
    public Rect getCropRect() {
        return new Rect((int) mCropRect.left, (int) mCropRect.top, (int) mCropRect.right, (int) mCropRect.bottom);
    }

    /** The crop frame itself: getCropRect less half a handle diameter on every side. */
    public Rect getRealCropRect() {
        int half = BPConfig.CROP_CIRCLE_DIAMETER / 2;
        Rect r = getCropRect();
        return new Rect(r.left + half, r.top + half, r.right - half, r.bottom - half);
    }

    void draw(Canvas canvas) {
        if (mCropRect == null) {
            return;
        }
        // Recomputed on every draw, so a change to mCropRect made elsewhere, such as by
        // recoveryLocation, shows without calling setup again.
        drawRect = computeLayout();
        int half = BPConfig.CROP_CIRCLE_DIAMETER / 2;
        // The drawn frame is the mapped rect inset by half a handle diameter, so corner handles
        // centred on the frame stay inside mCropRect.
        RectF frame = new RectF(drawRect.left + half, drawRect.top + half, drawRect.right - half, drawRect.bottom - half);
        canvas.save();
        Path path = new Path();
        if (circle) {
            path.addOval(frame, Path.Direction.CW);
        } else {
            path.addRect(frame, Path.Direction.CW);
        }
        // Clipping out the frame shape lets the dim fill cover only what lies outside the crop.
        // save and restore keep the clip limited to this fill.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, context.getWidth(), context.getHeight(), dimPaint);
        canvas.restore();
        if (circle) {
            canvas.drawOval(frame, outlinePaint);
        } else {
            canvas.drawRect(frame, outlinePaint);
        }
        if (focused) {
            canvas.drawCircle(frame.left, frame.top, half, handlePaint);
            canvas.drawCircle(frame.right, frame.top, half, handlePaint);
            canvas.drawCircle(frame.left, frame.bottom, half, handlePaint);
            canvas.drawCircle(frame.right, frame.bottom, half, handlePaint);
        }
    }

    /** Which edges (or MOVE) a touch at (x, y) in view coordinates grabs. */
    int getHit(float x, float y) {
        Rect r = computeLayout();
        // Touch tolerance around each edge of the mapped rect: 20 pixels, or one handle diameter
        // if that is larger.
        final float hysteresis = Math.max(20f, BPConfig.CROP_CIRCLE_DIAMETER);
        int retval = GROW_NONE;
        boolean verticalCheck = (y >= r.top - hysteresis) && (y < r.bottom + hysteresis);
        boolean horizCheck = (x >= r.left - hysteresis) && (x < r.right + hysteresis);
        // Each edge is tested on its own, so a touch near a corner grabs both adjoining edges and
        // drags the corner.
        if ((Math.abs(r.left - x) < hysteresis) && verticalCheck) {
            retval |= GROW_LEFT_EDGE;
        }
        if ((Math.abs(r.right - x) < hysteresis) && verticalCheck) {
            retval |= GROW_RIGHT_EDGE;
        }
        if ((Math.abs(r.top - y) < hysteresis) && horizCheck) {
            retval |= GROW_TOP_EDGE;
        }
        if ((Math.abs(r.bottom - y) < hysteresis) && horizCheck) {
            retval |= GROW_BOTTOM_EDGE;
        }
        // A touch inside the frame but away from every edge moves the whole frame; a touch outside
        // everything stays GROW_NONE.
        if (retval == GROW_NONE && r.contains((int) x, (int) y)) {
            retval = MOVE;
        }
        return retval;
    }

    /** Applies a drag of (dx, dy) view pixels to the grabbed edges. */
    void handleMotion(int edge, float dx, float dy) {
        Rect r = computeLayout();
        if (edge == GROW_NONE || r.width() == 0 || r.height() == 0) {
            return;
        }
        // Converts view pixels to image units by the ratio of image size to view size. For
        // example, a 100-unit rect shown 200 pixels wide turns a 10-pixel drag into 5 units.
        float xDelta = dx * (mCropRect.width() / r.width());
        float yDelta = dy * (mCropRect.height() / r.height());
        if (edge == MOVE) {
            moveBy(xDelta, yDelta);
        } else {
            // Zeroes the axis on which no grabbed edge lies, so grabbing only the left edge
            // ignores vertical motion.
            if (((GROW_LEFT_EDGE | GROW_RIGHT_EDGE) & edge) == 0) {
                xDelta = 0;
            }
            if (((GROW_TOP_EDGE | GROW_BOTTOM_EDGE) & edge) == 0) {
                yDelta = 0;
            }
            growBy(edge, xDelta, yDelta);
        }
    }

    private void moveBy(float dx, float dy) {
        mCropRect.offset(dx, dy);
        // After the raw offset, the rect is pushed back in from the left and top, then from the
        // right and bottom. It slides along the image border instead of leaving it, and its size
        // never changes.
        mCropRect.offset(Math.max(0, imageRect.left - mCropRect.left), Math.max(0, imageRect.top - mCropRect.top));
        mCropRect.offset(Math.min(0, imageRect.right - mCropRect.right), Math.min(0, imageRect.bottom - mCropRect.bottom));
        drawRect = computeLayout();
        context.invalidate();
    }

    private void growBy(int edge, float dx, float dy) {
        RectF r = new RectF(mCropRect);
        if ((edge & GROW_LEFT_EDGE) != 0) {
            r.left += dx;
        }
        if ((edge & GROW_RIGHT_EDGE) != 0) {
            r.right += dx;
        }
        if ((edge & GROW_TOP_EDGE) != 0) {
            r.top += dy;
        }
        if ((edge & GROW_BOTTOM_EDGE) != 0) {
            r.bottom += dy;
        }
        // With a fixed ratio, dragging only the top or bottom sets the width from the height.
        // Otherwise the height follows the width, anchored at the bottom when the top edge is
        // grabbed; ratio 2 with width 300 gives height 150.
        if (maintainAspectRatio && !freeRatio && initialAspectRatio > 0) {
            if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) {
                r.right = r.left + r.height() * initialAspectRatio;
            } else {
                float h = r.width() / initialAspectRatio;
                if ((edge & GROW_TOP_EDGE) != 0) {
                    r.top = r.bottom - h;
                } else {
                    r.bottom = r.top + h;
                }
            }
        }
        // The whole change is dropped, not clamped, when either side would fall below two handle
        // diameters or any part would leave the image, so the frame stays where it was.
        float min = BPConfig.CROP_CIRCLE_DIAMETER * 2;
        if (r.width() < min || r.height() < min || !imageRect.contains(r)) {
            return;
        }
        mCropRect.set(r);
        drawRect = computeLayout();
        context.invalidate();
    }

    /**
     * Maps the image-space rect through the matrix into rounded view pixels. It returns an empty
     * rect when no crop rect is set, and leaves the rect unmapped when there is no matrix.
     */
    private Rect computeLayout() {
        if (mCropRect == null) {
            return new Rect();
        }
        RectF r = new RectF(mCropRect);
        if (matrix != null) {
            matrix.mapRect(r);
        }
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }
}
