/*
 * Row view for a task list that binds a ParentTaskItem: a finished or unfinished flag icon, a date
 * label, the title, and dot and divider visibility. Child views are looked up in onFinishInflate,
 * so the view must come from an XML layout before setInfo is called, because setInfo uses them
 * without null checks. The two divider methods let callers style the top and bottom dividers of
 * each row.
 */
package com.dw.btime.parenting.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.parentassist.AssistUtils;
import com.dw.btime.view.MonitorTextView;

import java.util.Date;

public class ParentTaskListItemView extends RelativeLayout {
    private Context context;
    private MonitorTextView contentView;
    private MonitorTextView calendarYearView;
    private ImageView taskFlagView;
    private View taskDotView;
    private ImageView dividerView;
    private ImageView bottomDividerView;

    public ParentTaskListItemView(Context context) {
        this(context, null);
    }

    public ParentTaskListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = findViewById(R.id.tv_task_content);
        taskFlagView = findViewById(R.id.iv_task_flag);
        taskDotView = findViewById(R.id.rl_task_dot);
        dividerView = findViewById(R.id.iv_divider);
        calendarYearView = findViewById(R.id.tv_task_calendar_year);
        bottomDividerView = findViewById(R.id.iv_bottom_divider);
    }

    /**
     * The date label is the today string for today's task; otherwise it is the baby age text from
     * AssistUtils.getBabyTime for completedTime against the birthday. An empty title leaves the
     * existing text in place, and a null item changes nothing.
     */
    public void setInfo(ParentTaskItem item, Date babyBirthDay) {
        if (item != null) {
            if (item.completed) {
                taskFlagView.setImageResource(R.drawable.ic_parent_task_finish);
            } else {
                taskFlagView.setImageResource(R.drawable.ic_parent_task_unfinish);
            }
            if (item.isToday) {
                calendarYearView.setText(context.getResources().getString(R.string.str_today));
            } else {
                String completedDateStr = AssistUtils.getBabyTime(item.completedTime, babyBirthDay, context);
                calendarYearView.setText(completedDateStr);
            }
            if (!TextUtils.isEmpty(item.title)) {
                contentView.setText(item.title);
            }
            // Rows flagged isSameDay hide their dot, date and top divider.
            if (item.isSameDay) {
                setDividerVisible(false);
            } else {
                setDividerVisible(true);
            }
        }
    }

    public void setDividerVisible(boolean visible) {
        // Returns without changes until all three views have been found.
        if (taskDotView == null || calendarYearView == null || dividerView == null) {
            return;
        }
        if (visible) {
            taskDotView.setVisibility(View.VISIBLE);
            calendarYearView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        } else {
            // The dot goes INVISIBLE so it keeps its space, while the date and divider go GONE and
            // give up theirs.
            taskDotView.setVisibility(View.INVISIBLE);
            calendarYearView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
    }

    /**
     * top picks the top divider, otherwise the bottom one; visible paints it with the bg color,
     * and false clears the background. Both dividers must exist even when only one is changed.
     */
    public void setDividerBackGround(boolean visible, boolean top) {
        if (dividerView == null || bottomDividerView == null) {
            return;
        }
        if (top) {
            if (visible) {
                dividerView.setBackgroundResource(R.color.bg);
            } else {
                dividerView.setBackground(null);
            }
        } else {
            if (visible) {
                bottomDividerView.setBackgroundResource(R.color.bg);
            } else {
                bottomDividerView.setBackground(null);
            }
        }
    }
}
