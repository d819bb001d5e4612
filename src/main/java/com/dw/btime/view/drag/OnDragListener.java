package com.dw.btime.view.drag;

import android.support.v7.widget.RecyclerView;

/**
 * What the drag callback asks and tells the list it drags in.
 */
public interface OnDragListener {
    void onSelected(RecyclerView.ViewHolder viewHolder);

    boolean canNotDrag(RecyclerView.ViewHolder viewHolder);

    void onDrag(int fromPosition, int toPosition);

    void onUnSelected(RecyclerView.ViewHolder viewHolder);
}
