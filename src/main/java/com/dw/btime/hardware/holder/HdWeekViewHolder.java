/*
 * Binds a week tab row. The item's week is mapped to a tab position with
 * HdWeekItem.transformWeekToPosition, and the tab is refreshed to that position. Tab changes from
 * BtWeekTabView are forwarded to the OnWeekChangeListener passed to setInfo.
 */
package com.dw.btime.hardware.holder;

import android.view.View;

import com.dw.btime.R;
import com.dw.btime.hardware.model.HdWeekItem;
import com.dw.btime.hardware.view.BtWeekTabView;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdWeekViewHolder extends BaseRecyclerHolder {
    BtWeekTabView weekTab;
    public HdWeekViewHolder(View itemView) {
        super(itemView);
        weekTab = (BtWeekTabView) itemView.findViewById(R.id.week_tab);
        // The divider margin is a fixed 8dp, so it is set once here rather than on every bind.
        weekTab.setDividerViewTopMargin(ScreenUtils.dp2px(itemView.getContext(), 8));
    }

    public void setInfo(HdWeekItem weekItem, final OnWeekChangeListener changeListener) {
        if (weekItem == null)
            return;
        int position = HdWeekItem.transformWeekToPosition(weekItem.getWeek());
        weekTab.refreshView(position);
        // The listener is replaced on each bind, so changes reach the latest listener; a null
        // listener ignores them.
        weekTab.setOnWeekChangedListener(new BtWeekTabView.OnWeekChangedListener() {
            @Override
            public void onWeekChanged(View v, int position) {
                if (changeListener != null) {
                    changeListener.onWeekChanged(v, position);
                }
            }
        });
    }

    public static int getLayoutId() {
        return R.layout.item_hd_habit_week;
    }

    public interface OnWeekChangeListener {
        void onWeekChanged(View v, int position);
    }
}
