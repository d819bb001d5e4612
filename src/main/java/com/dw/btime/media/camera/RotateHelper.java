/*
 * Works out the signed turn from the view's current angle to the target, kept within ±180 degrees,
 * then either animates it or sets the target at once.
 */
package com.dw.btime.media.camera;

import android.view.View;

/**
 * Turns a view against the device orientation, the short way round when animated.
 */
final class RotateHelper {
    private RotateHelper() {
    }

    static void rotate(View view, int orientation, boolean animation) {
        float target = (360 - orientation) % 360;
        float current = ((view.getRotation() % 360) + 360) % 360;
        // Example: orientation 0 gives target 0, and a current angle of 270 gives -270, raised to
        // 90, so the view turns forward to 360 rather than back to 0.
        float delta = target - current;
        if (delta > 180) {
            delta -= 360;
        } else if (delta < -180) {
            delta += 360;
        }
        if (delta == 0) {
            return;
        }
        view.animate().cancel();
        if (animation) {
            view.setRotation(current);
            view.animate().rotation(current + delta).setDuration(200).start();
        } else {
            view.setRotation(target);
        }
    }
}
