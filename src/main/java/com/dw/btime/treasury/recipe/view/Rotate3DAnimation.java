/*
 * Rotates a view about the Y axis from fromDegrees to toDegrees, and uses a Camera to push it
 * along Z by depth. In reverse mode the Z offset ramps from 0 to depth over the first 30% of the
 * run and then holds. Otherwise it holds depth until 70% and ramps back to 0. The perspective
 * terms of the matrix are then divided by six times the screen density, and the matrix is shifted
 * so the turn pivots on centerX, centerY. initialize must run before applyTransformation, because
 * it creates the Camera.
 */
package com.dw.btime.treasury.recipe.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3DAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depth;
    /**
     * Six times the display density. Dividing the matrix's perspective entries by it weakens the
     * perspective distortion in proportion to screen density.
     */
    private final float density;
    private final boolean reverse;
    private Camera camera;

    public Rotate3DAnimation(Context context, float fromDegrees, float toDegrees,
                             float centerX, float centerY, float depth, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;
        density = context.getResources().getDisplayMetrics().density * 6;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        // Linear in interpolated time. For example, from 0 to 90 at 0.5 gives 45 degrees.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        // save and restore keep each frame's translate and rotate from building up on the shared
        // Camera.
        camera.save();
        if (reverse) {
            if (interpolatedTime <= 0.3f) {
                // With a depth of 300 at time 0.15 the offset is 150, and it reaches the full 300
                // at 0.3.
                camera.translate(0.0F, 0.0F, depth * interpolatedTime / 0.3f);
            } else {
                camera.translate(0.0F, 0.0F, depth);
            }
        } else {
            if (interpolatedTime >= 0.7f) {
                // With a depth of 300 at time 0.85 the offset is 150, and it falls to 0 at 1.0.
                camera.translate(0.0F, 0.0F, depth * (1.0f - interpolatedTime) / 0.3f);
            } else {
                camera.translate(0.0F, 0.0F, depth);
            }
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        float[] mValues = new float[9];
        matrix.getValues(mValues);
        // Entries 6 and 7 are the perspective terms of the 3x3 matrix.
        mValues[6] = mValues[6] / density;
        mValues[7] = mValues[7] / density;
        matrix.setValues(mValues);
        // The pre-translate moves the pivot to the origin before the rotation, and the
        // post-translate moves it back afterwards.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
