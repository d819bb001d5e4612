/*
 * Callback that receives raw MotionEvents forwarded by a ParentingTouchEmitter.
 */
package com.dw.btime.parenting.interfaces;

import android.view.MotionEvent;

public interface OnParentingTouchListener {
    void onTouch(MotionEvent event);
}
