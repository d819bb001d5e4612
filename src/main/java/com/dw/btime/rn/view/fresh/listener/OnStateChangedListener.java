package com.dw.btime.rn.view.fresh.listener;

/** Told when the refresh state of the layout changes. */
public interface OnStateChangedListener {
}
