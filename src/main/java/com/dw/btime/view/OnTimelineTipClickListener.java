/*
 * Listener for three events on a timeline tip: tip tap, button tap and closing.
 */
package com.dw.btime.view;

public interface OnTimelineTipClickListener {
    void onTipClick();
    void onBtnClick();
    void onTipClosed();
}
