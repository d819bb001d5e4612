/*
 * Lays out camera controls and turns them all to a device orientation. setOrientation walks the
 * child tree depth-first, hands each rotating view to RotateHelper.rotate, and descends into any
 * other view group.
 */
package com.dw.btime.media.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A bar of camera controls: setOrientation turns every rotating control in it.
 */
public class CameraBar extends RelativeLayout {
    public CameraBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation, boolean animation) {
        setOrientation(this, orientation, animation);
    }

    private static void setOrientation(ViewGroup group, int orientation, boolean animation) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A rotating view is turned as a whole, so its own children, even a
            // RotateRelativeLayout's, are not visited again.
            if (child instanceof RotateImageView || child instanceof RotateRelativeLayout || child instanceof RotateTextView) {
                RotateHelper.rotate(child, orientation, animation);
            } else if (child instanceof ViewGroup) {
                setOrientation((ViewGroup) child, orientation, animation);
            }
        }
    }
}
