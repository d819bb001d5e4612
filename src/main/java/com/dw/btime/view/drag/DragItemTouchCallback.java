/*
 * Configures an ItemTouchHelper for reordering by drag only, with swiping turned off. Each holder
 * gets all four drag directions unless dragging is disabled or the listener refuses that holder.
 * Each move between positions is passed to the listener, and the listener also hears when a holder
 * is picked up and when it is released.
 */
package com.dw.btime.view.drag;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drag (no swipe) in all four directions, for the items the listener lets move.
 */
public class DragItemTouchCallback extends ItemTouchHelper.Callback {
    private final OnDragListener listener;
    /**
     * When false, no holder can move and a long press starts no drag.
     */
    private boolean enable = true;

    public DragItemTouchCallback(OnDragListener listener) {
        this.listener = listener;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Zero flags keep ItemTouchHelper from starting a drag on this holder.
        if (!enable || listener.canNotDrag(viewHolder)) {
            return makeMovementFlags(0, 0);
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move happened, so onDrag is expected to move
        // the item in the adapter.
        listener.onDrag(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return enable;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // This callback also arrives with a null holder when the helper goes idle; only the start
        // of a drag is reported.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            listener.onSelected(viewHolder);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs when the drag or its settle animation ends, after the drop.
        listener.onUnSelected(viewHolder);
    }
}
