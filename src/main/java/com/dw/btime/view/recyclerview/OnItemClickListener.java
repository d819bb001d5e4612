package com.dw.btime.view.recyclerview;

/**
 * Receives a click on a holder's item view, with its current adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(BaseRecyclerHolder holder, int position);
}
