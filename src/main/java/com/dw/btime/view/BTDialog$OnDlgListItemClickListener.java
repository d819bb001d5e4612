package com.dw.btime.view;

/**
 * Gets the tapped item's index, counted from 0 in the items array.
 */
public interface BTDialog$OnDlgListItemClickListener {
    public void onListItemClick(int which);
}
