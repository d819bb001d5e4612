/*
 * Shows a CourseSkuView as an overlay on an activity's content. The constructor inflates the view,
 * adds it full size to the content FrameLayout and leaves it GONE. show makes it visible and
 * slides its sku_holder child in from the bottom. hide slides that child out, and both views
 * become GONE only when the outgoing slide finishes. Setup and click listener calls go straight to
 * the view once it exists.
 */
package com.dw.btime.course.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;

import com.dw.btime.R;
import com.dw.btime.dto.parenting.ParentingCourseProperty;
import com.dw.btime.util.BTViewUtils;

public class CourseSkuDialog implements Animation.AnimationListener {
    private CourseSkuView skuView;
    private View skuHolder;
    private AnimationSet showAnimation;
    private AnimationSet hideAnimation;

    public CourseSkuDialog(Activity context) {
        // Expects the activity's content root to be a FrameLayout. The sku view is added once here
        // and then reused by every show and hide.
        FrameLayout layout = (FrameLayout) context.findViewById(android.R.id.content);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        skuView = (CourseSkuView)LayoutInflater.from(context).inflate(R.layout.course_sku_view,layout,false);
        skuHolder = skuView.findViewById(R.id.sku_holder);
        layout.addView(skuView, layoutParams);
        skuView.setVisibility(View.GONE);
        showAnimation = BTViewUtils.transInAnimSetBottom();
        hideAnimation = BTViewUtils.transOutAnimSetBottom();
        // Only the hide set gets a listener, so the end of the show slide changes nothing.
        hideAnimation.setAnimationListener(this);
    }

    public void setupSkuView(ParentingCourseProperty courseProperty ,String coverUrl,long courseId,long buyCount ,String recommCode,long itemId) {
        if (skuView == null) {
            return;
        }
        skuView.loadSkuView(courseProperty ,coverUrl,courseId,buyCount,recommCode,itemId);
    }

    public void setSkuClickListener(CourseSkuView.OnSkuClickListener listener) {
        if (skuView == null) {
            return;
        }
        skuView.setSkuClickListener(listener);
    }

    public void show() {
        if (skuView == null || showAnimation == null || skuHolder == null) {
            return;
        }
        // Cancelling and clearing first restarts the slide from its beginning even if a hide is
        // still running. The outer view is made visible before the holder animates.
        showAnimation.cancel();
        skuHolder.clearAnimation();
        skuView.setVisibility(View.VISIBLE);
        skuHolder.setVisibility(View.VISIBLE);
        skuHolder.startAnimation(showAnimation);
    }

    public void hide() {
        if (skuView == null || hideAnimation == null || skuHolder == null) {
            return;
        }
        // Hiding an already hidden dialog does nothing. isShow keeps returning true until the
        // slide ends.
        if (skuView.getVisibility() == View.VISIBLE) {
            hideAnimation.cancel();
            skuHolder.clearAnimation();
            skuHolder.startAnimation(hideAnimation);
        }
    }

    public boolean isShow() {
        if (skuView == null || skuView.getVisibility() != View.VISIBLE) {
            return false;
        }
        return true;
    }

    public void destroy() {
        if (skuView != null) {
            skuView.detach();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Both the holder and the outer view are set GONE, and show makes both visible again.
        if(hideAnimation == animation){
            BTViewUtils.setViewGone(skuHolder);
            BTViewUtils.setViewGone(skuView);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
