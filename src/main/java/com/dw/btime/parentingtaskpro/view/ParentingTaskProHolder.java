/*
 * Binds one parenting-task row in a RecyclerView list. The constructor looks up the child views
 * once and installs a single click listener on the content area. setInfo copies a
 * ParentingTaskProListItem into the views: the finished or unfinished flag, either a "today" label
 * or a baby-age string with enlarged numbers, the title, and the header visibility and padding. A
 * tap forwards the url and logTrackInfo saved by the latest setInfo call to the
 * OnClickContentListener, so a row must be bound before its taps carry meaningful values.
 */
package com.dw.btime.parentingtaskpro.view;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.parentassist.AssistUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParentingTaskProHolder extends BaseRecyclerHolder {

    private View firstDivider;
    private LinearLayout taskAgeContainer;

    private RelativeLayout taskAgeLayout;
    private MonitorTextView calendarYearText;
    private RelativeLayout contentLayout;
    private ImageView flagImage;
    private MonitorTextView contentText;
    /**
     * Kept from the last bound item, because the click listener is created once in the constructor
     * and must report the current row after the holder is recycled.
     */
    private String url;

    private OnClickContentListener clickContentListener;

    public ParentingTaskProHolder(View view) {
        super(view);
        taskAgeLayout = view.findViewById(R.id.rl_task_age);
        firstDivider = view.findViewById(R.id.div_task_for_first);
        taskAgeContainer = view.findViewById(R.id.ll_task_age);
        calendarYearText = view.findViewById(R.id.tv_task_calendar_year);
        contentLayout = view.findViewById(R.id.rl_content);
        flagImage = view.findViewById(R.id.iv_task_flag);
        contentText = view.findViewById(R.id.tv_task_content);
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; until setClickContentListener is called, taps on the
                // content do nothing.
                if (clickContentListener != null) {
                    clickContentListener.clickTaskContent(url, logTrackInfo);
                }
            }
        });
    }

    public void setClickContentListener(OnClickContentListener clickContentListener) {
        this.clickContentListener = clickContentListener;
    }

    public void setInfo(BaseItem baseItem) {
        // The cast assumes the adapter passes only ParentingTaskProListItem here; any other
        // BaseItem subtype throws ClassCastException before the null check is reached.
        ParentingTaskProListItem item = (ParentingTaskProListItem) baseItem;
        if (item != null) {
            url = item.url;
            logTrackInfo = item.logTrackInfo;
            flagImage.setImageResource(item.completed ? R.drawable.ic_parent_task_finish : R.drawable.ic_parent_task_unfinish);
            if (item.isToday) {
                calendarYearText.setText(getContext().getResources().getString(R.string.str_today));
            } else {
                String time = AssistUtils.getBabyTime(item.completedTime, item.mBirth, getContext());
                SpannableString ss = new SpannableString(time);
                // Matches runs of digits that start with a nonzero digit, so in "1y 10m" both "1"
                // and "10" match whole, a lone "0" is skipped, and "05" matches only "5".
                Pattern p = Pattern.compile("[1-9]\\d*");
                Matcher m = p.matcher(time);
                int i = 0;
                // The counter limits the loop to 11 passes (i from 0 to 10), so any numbers after
                // the eleventh keep the normal size.
                while (m.find() && i <= 10) {
                    ss.setSpan(new RelativeSizeSpan(1.2f), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    i++;
                }
                calendarYearText.setText(ss);
            }
            // A null or empty title is shown as an empty string, so no stale text survives
            // recycling.
            contentText.setBTText(TextUtils.isEmpty(item.title) ? "" : item.title);
            if (item.isSameDay) {
                BTViewUtils.setViewGone(taskAgeLayout);
            } else {
                BTViewUtils.setViewVisible(taskAgeLayout);
            }
            // The first row shows its divider and uses 22dp of top padding, other rows use 28dp,
            // and both keep 8dp at the bottom.
            if (item.isForFirst) {
                BTViewUtils.setViewVisible(firstDivider);
                taskAgeContainer.setPadding(0, ScreenUtils.dp2px(getContext(), 22), 0, ScreenUtils.dp2px(getContext(), 8));
            } else {
                BTViewUtils.setViewGone(firstDivider);
                taskAgeContainer.setPadding(0, ScreenUtils.dp2px(getContext(), 28), 0, ScreenUtils.dp2px(getContext(), 8));
            }
        }
    }

    /**
     * Implemented by the owner of the list to react to a tap on a task's content.
     */
    public interface OnClickContentListener {
        void clickTaskContent(String url, String logTrackInfo);
    }
}
