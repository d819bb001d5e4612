/*
 * Shrinks, fades and moves a view toward the point last touched in an activity. addSlideHelper
 * lays a transparent full-size view over the activity content that only records touch coordinates
 * into the static touchX and touchY; animSlideOut later reads them as the end point. animSlideOut
 * also saves the view's size and margins into static fields that updateViewPosition reads on every
 * frame, so all calls share one set of state. Until a touch is recorded, the end point is (-1,
 * -1).
 */
package com.dw.btime;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.dw.btime.util.BTLog;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.drag.PointEvaluator;

public class SlideOutHelper {
    private static int viewWidth;
    private static int viewHeight;
    private static int initialLeftMargin;
    private static int initialTopMargin;
    public static float touchX = -1;
    public static float touchY = -1;

    /**
     * Requires the content view to be a FrameLayout; the overlay is added last, so it sits above
     * the existing children and sees touches first.
     */
    public static void addSlideHelper(Activity activity) {
        FrameLayout topView = (FrameLayout) activity.findViewById(android.R.id.content);
        SlideTouchView view = new SlideTouchView(activity);
        view.setBackgroundColor(Color.TRANSPARENT);
        topView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    static class SlideTouchView extends View {
        public SlideTouchView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            BTLog.d("THView", "onTouchEvent: " + event);
            try {
                touchX = event.getX();
                touchY = event.getY();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Not consuming the event lets the views below handle it; Android then sends this view
            // no further events of that gesture, so the recorded point is where the touch went
            // down.
            return false;
        }
    }

    public static void animSlideOut(final View view, Animator.AnimatorListener listener) {
        if(view == null){
            return;
        }

        // The cast requires FrameLayout parameters; a view without parameters is left untouched
        // and the listener never fires.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        if(layoutParams == null){
            return;
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        viewWidth = view.getWidth();
        viewHeight = view.getHeight();
        initialLeftMargin = layoutParams.leftMargin;
        initialTopMargin = layoutParams.topMargin;
        // The start point is the view's centre in screen coordinates.
        int startX = location[0] + viewWidth / 2;
        int startY = location[1] + viewHeight / 2;

        final int finalStartX = startX;
        final int finalStartY = startY;
        // Animates a Point from that centre to the recorded touch, and each value is passed to
        // updateViewPosition.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new PointEvaluator(), new Point(finalStartX, finalStartY), new Point((int) touchX, (int) touchY));
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point point = (Point) animation.getAnimatedValue();
                updateViewPosition(view, point.x, point.y, finalStartX, finalStartY);
            }
        });
        valueAnimator.addListener(listener);

        // The fade runs for the same 200 ms as the movement; clearAnimation first stops any
        // earlier view animation.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1,0.05f);
        alphaAnimation.setDuration(200);
        view.clearAnimation();
        view.startAnimation(alphaAnimation);

        valueAnimator.start();
    }

    private static void updateViewPosition(View view, int x, int y, int startX, int startY) {
        if(view == null){
            return;
        }
        int minSize = ScreenUtils.dp2px(view.getContext(), 20.0f);
        // The scale is 1 minus the share of the vertical path already covered: with startY 1000
        // and touchY 400, a frame at y 700 has covered 300 of 600, giving 0.5 and halving both
        // dimensions.
        int distance = (int) Math.abs(startY - touchY);
        float i;
        if (distance != 0) {
            i = 1 - (float) Math.abs(startY - y) / distance;
        } else {
            // On the touch row, scale by horizontal progress instead.
            int distanceX = (int) Math.abs(startX - touchX);
            // With no horizontal distance either, the smallest scale is used.
            i = distanceX == 0 ? 0.05f : 1 - (float) Math.abs(startX - x) / distanceX;
        }
        // A floor of 0.05 keeps the size from reaching zero or going negative.
        if (i <= 0) {
            i = 0.05f;
        }
        int newWidth = (int) (viewWidth * i);
        int newHeight = (int) (viewHeight * i);
        // At least 1 px, which also keeps the division below from dividing by zero.
        newWidth = Math.max(1, newWidth);
        newHeight = Math.max(1, newHeight);
        // Keep the unclamped width so the height can be scaled by the same ratio
        int scaledWidth = newWidth;
        if (newWidth < minSize) {
            newWidth = minSize;
        }
        // When the width is raised to the 20 dp floor, the height grows by the same ratio to keep
        // the aspect: a 300x600 view at scale 0.05 is 15x30, and with a 40 px floor it becomes
        // 40x80.
        if (newWidth == minSize) {
            newHeight = newHeight * minSize / scaledWidth;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        if(layoutParams == null){
            layoutParams = new FrameLayout.LayoutParams(newWidth, newHeight);
        }
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = newWidth;
        layoutParams.height = newHeight;
        // Margins shift by the distance moved so far, counted from the values saved when the
        // animation started.
        layoutParams.leftMargin = initialLeftMargin + (x - startX);
        layoutParams.topMargin = initialTopMargin + (y - startY);
        view.setLayoutParams(layoutParams);
    }
}
