package com.dw.btime.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Task cards side by side: the card in the middle is full size, its neighbours shrink (to 90%)
 * the further they are from the middle.
 */
public class TaskPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.9f;

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
