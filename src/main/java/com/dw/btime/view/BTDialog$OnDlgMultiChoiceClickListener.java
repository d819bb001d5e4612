package com.dw.btime.view;

/**
 * Gets each checkbox toggle, with the item index and its new checked state.
 */
public interface BTDialog$OnDlgMultiChoiceClickListener {
    public void onClick(int itemIndex, boolean isChecked);
}
