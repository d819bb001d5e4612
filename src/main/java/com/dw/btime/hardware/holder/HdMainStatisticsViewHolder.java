/*
 * Fills the play-time statistics card with last week's and yesterday's listening durations,
 * converted from milliseconds to whole minutes, with yesterday's number drawn larger and colored.
 * The arc decoration appears only when the card sits at adapter position 1.
 */
package com.dw.btime.hardware.holder;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.hardware.model.HdAudioStatisticsItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdMainStatisticsViewHolder extends BaseRecyclerHolder {
    private TextView lastWeekView;
    private TextView yesterdayView;

    /**
     * The context is kept from the item view for string and color lookups during setInfo.
     */
    private Context context;

    private View arcView;

    public HdMainStatisticsViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        yesterdayView = (TextView) itemView.findViewById(R.id.yesterday_tv);
        lastWeekView = (TextView) itemView.findViewById(R.id.last_week_tv);
        arcView = itemView.findViewById(R.id.arc_view);
    }


    public void setInfo(HdAudioStatisticsItem statisticsItem) {
        // Arc visibility is set before the null check, so it is correct even when no statistics
        // are available.
        if(getAdapterPosition() == 1) {
            BTViewUtils.setViewVisible(arcView);
        }else {
            BTViewUtils.setViewGone(arcView);
        }

        if (statisticsItem == null) {
            return;
        }

        final int lastWeekTime;
        // Negative durations show as 0; others are truncated to whole minutes, so 125000 ms gives
        // 2.
        if (statisticsItem.getLastWeekPlayDuration() < 0) {
            lastWeekTime = 0;
        } else {
            lastWeekTime = (int) (statisticsItem.getLastWeekPlayDuration() / 1000 / 60);
        }
        if (lastWeekView != null) {
            String lastWeekDuration = context.getString(
                    R.string.str_hd_main_play_duration_last_week,
                    lastWeekTime);
            lastWeekView.setText(lastWeekDuration);
        }

        final int yesterdayTime;
        if (statisticsItem.getYesterdayPlayDuration() < 0) {
            yesterdayTime = 0;
        } else {
            yesterdayTime = (int) (statisticsItem.getYesterdayPlayDuration() / 1000 / 60);
        }
        if (yesterdayView != null) {
            String duration = String.valueOf(yesterdayTime);
            // The spans cover the first len characters, which is the digit count of the minutes (2
            // for 45). They highlight exactly the number only when the formatted string starts
            // with it.
            final int len = duration.length();
            final String yesterdayDuration = context.getString(
                    R.string.str_hd_main_play_duration_yesterday,
                    yesterdayTime);
            SpannableString spannableString = new SpannableString(yesterdayDuration);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.Y1));
            // The second argument makes 36 a dip size rather than pixels.
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(36,true);
            spannableString.setSpan(colorSpan, 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(absoluteSizeSpan, 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            yesterdayView.setText(spannableString);
        }
    }

    public static int getLayoutId() {
        return R.layout.item_hd_main_statistics;
    }

}
