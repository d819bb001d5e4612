/*
 * Makes each scroll of this Scroller last the stored duration: both startScroll forms call the
 * five-argument super method with the field, so any duration a caller passes is dropped, and
 * setDuration affects only scrolls started after it.
 */
package com.dw.btime.parentassist.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that runs every scroll for the set duration, whatever duration ViewPager asks for.
 */
public class FixedSpeedScroller extends Scroller {
    private int duration = 250;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
