/*
 * Returns a view to its untransformed state: full opacity, unit scale, no translation or rotation,
 * and the pivot at its centre.
 */
package com.dw.btime.hardware.view;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class ViewHelper {
    public static void clear(View view) {
        ViewCompat.setAlpha(view, 1);
        ViewCompat.setScaleY(view, 1);
        ViewCompat.setScaleX(view, 1);
        ViewCompat.setTranslationY(view, 0);
        ViewCompat.setTranslationX(view, 0);
        ViewCompat.setRotation(view, 0);
        ViewCompat.setRotationY(view, 0);
        ViewCompat.setRotationX(view, 0);
        // Uses the measured size, so before the view is measured the pivot falls at 0,0; odd sizes
        // round down.
        ViewCompat.setPivotY(view, view.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);
        // Also resets the interpolator and start delay on the view's property animator.
        ViewCompat.animate(view).setInterpolator(null).setStartDelay(0);
    }
}
