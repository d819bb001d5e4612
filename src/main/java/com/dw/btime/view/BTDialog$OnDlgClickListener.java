package com.dw.btime.view;

/**
 * Gets button taps from BTDialog.showCommonDialog, one callback for each button.
 */
public interface BTDialog$OnDlgClickListener {
    public void onPositiveClick();
    public void onNegativeClick();
}
