/*
 * Shows play-time statistics: yesterday's total as a bare number of minutes, and last week's total
 * formatted into a string resource.
 */
package com.dw.btime.hardware.holder;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.hardware.model.HdHomeStatisItem;
import com.dw.btime.hardware.utils.StringUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdHomeStatisticsHolder extends BaseRecyclerHolder {

    private TextView accountTv;
    private TextView descTv;

    public HdHomeStatisticsHolder(View itemView) {
        super(itemView);
        accountTv = (TextView) itemView.findViewById(R.id.tv_account);
        descTv = (TextView) itemView.findViewById(R.id.tv_desc);
    }

    public void setInfo(HdHomeStatisItem statisItem) {
        if (statisItem == null) {
            return;
        }
        // Durations are divided by 1000 and then by 60 with integer division, so fractions are
        // dropped. For example, 150000 gives 150, then 2 minutes.
        long yestodayPlayTime = statisItem.yestodayPlayDuration / 1000 / 60;
        long lastWeekPlayTime = statisItem.lastWeekPlayDuration / 1000 / 60;

        accountTv.setText(StringUtils.getNoNullString(String.valueOf(yestodayPlayTime)));
        descTv.setText(getResources().getString(R.string.str_hd_last_week_play, lastWeekPlayTime));
    }

    @LayoutRes
    public static int getLayoutId() {
        return R.layout.item_hd_home_statistics;
    }
}
