/*
 * Helpers for a RecyclerView with a LinearLayoutManager: one rebinds the visible rows, the other
 * tells whether a position lies in or just after the visible range. Both return without action, or
 * false, when the view, adapter or layout manager is null.
 */
package com.dw.btime.hardware.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class HdViewUtils {
    public static void notifyItemChangedForAudio(RecyclerView recyclerView){
        if(recyclerView == null){
           return;
        }
        if(recyclerView.getAdapter() == null || recyclerView.getLayoutManager() == null){
            return;
        }
        if(recyclerView.getLayoutManager() instanceof LinearLayoutManager){
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
            int mFirstPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int mLastPosition = linearLayoutManager.findLastVisibleItemPosition();
            int visibleCount = mLastPosition - mFirstPosition + 1;
            // The first position is -1 when no row is visible, hence the check; with first 3 and
            // last 7, five rows are rebound with payload 0.
            if(mFirstPosition >= 0 && mLastPosition < recyclerView.getAdapter().getItemCount() && visibleCount > 0){
                recyclerView.getAdapter().notifyItemRangeChanged(mFirstPosition, visibleCount, 0);
            }
        }
    }

    public static boolean isShouldLog(RecyclerView recyclerView, int position){
        if(recyclerView == null){
            return false;
        }
        if(recyclerView.getAdapter() == null || recyclerView.getLayoutManager() == null){
            return false;
        }
        if(recyclerView.getLayoutManager() instanceof LinearLayoutManager){
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
            int mFirstPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int mLastPosition = linearLayoutManager.findLastVisibleItemPosition();
            // Allows one past the last visible row, so with rows 3..7 visible, position 8 returns
            // true and 9 false.
            if(mFirstPosition <= position && position <= mLastPosition + 1){
                return true;
            }
        }else{
            return false;
        }
        return false;
    }
}
