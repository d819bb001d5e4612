/*
 * Single no-argument callback raised when search is clicked.
 */
package com.dw.btime.parenting.interfaces;

public interface OnParentingTipListener {
    void onClickSearch();
}
