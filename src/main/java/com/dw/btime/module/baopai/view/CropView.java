/*
 * A view that draws a HighlightView crop frame over its content and turns touch drags into edits
 * of that frame. A press asks the frame which edges, or its inside, the touch grabs. Each move
 * then passes the frame the change since the last event, in view pixels, and the frame converts
 * and clamps it. Hiding the frame stops drawing it and also returns touches to normal View
 * handling. The frame's rect can be copied out and put back so it survives layout changes.
 */
package com.dw.btime.module.baopai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Hosts the crop frame (HighlightView): draws it when shown and passes drags to it. */
public class CropView extends View {
    private HighlightView hView;
    private boolean showHighlight = true;
    /**
     * Edge bitmask from the last ACTION_DOWN; it is GROW_NONE when no drag is active.
     */
    private int motionEdge = HighlightView.GROW_NONE;
    /**
     * Position of the previous event, so each move sends only the step since then and not the
     * whole drag.
     */
    private float lastX;
    private float lastY;

    /** Saved crop frame, to put it back after the layout changed. */
    public static class CropLocationInfo {
        public RectF cropRect;
    }

    public CropView(Context context) {
        super(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHView(HighlightView hView) {
        this.hView = hView;
        invalidate();
    }

    public void showHighlightView(boolean show) {
        showHighlight = show;
        invalidate();
    }

    /**
     * Copies the rect so later drags don't change the saved value. cropRect stays null when no
     * frame or rect is set.
     */
    public CropLocationInfo generateLocationInfo() {
        CropLocationInfo info = new CropLocationInfo();
        if (hView != null && hView.mCropRect != null) {
            info.cropRect = new RectF(hView.mCropRect);
        }
        return info;
    }

    public void recoveryLocation(CropLocationInfo info) {
        if (hView != null && info != null && info.cropRect != null) {
            hView.mCropRect = new RectF(info.cropRect);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hView != null && showHighlight) {
            hView.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (hView == null || !showHighlight) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                motionEdge = hView.getHit(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                // Returning false when nothing is hit lets the press fall through, so no further
                // events of this gesture arrive here.
                return motionEdge != HighlightView.GROW_NONE;
            case MotionEvent.ACTION_MOVE:
                hView.handleMotion(motionEdge, event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the grab so that a move without a new press does nothing, since
                // handleMotion ignores GROW_NONE.
                motionEdge = HighlightView.GROW_NONE;
                return true;
            default:
                return true;
        }
    }
}
