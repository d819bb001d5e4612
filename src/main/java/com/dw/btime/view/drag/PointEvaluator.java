package com.dw.btime.view.drag;

import android.animation.TypeEvaluator;
import android.graphics.Point;

/**
 * Moves a point in a straight line between two points for a ValueAnimator.
 */
public class PointEvaluator implements TypeEvaluator<Point> {
    @Override
    public Point evaluate(float fraction, Point startValue, Point endValue) {
        return new Point((int) (startValue.x + fraction * (endValue.x - startValue.x)),
                (int) (startValue.y + fraction * (endValue.y - startValue.y)));
    }
}
