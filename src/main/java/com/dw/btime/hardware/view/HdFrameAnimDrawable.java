package com.dw.btime.hardware.view;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;

/**
 * Endless frame animation of the given drawables at the given frames per second (the "playing" flag).
 */
public class HdFrameAnimDrawable extends AnimationDrawable {

    public HdFrameAnimDrawable(int fps, int[] frameIds, Resources res) {
        int duration = 1000 / Math.max(1, fps);
        if (frameIds != null) {
            for (int id : frameIds) {
                addFrame(res.getDrawable(id), duration);
            }
        }
        setOneShot(false);
    }
}
