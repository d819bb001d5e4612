/*
 * Shows a seven-cell week strip, running Monday to Sunday, with each cell labelled by the day of
 * month of that weekday in the current week; it marks both today and a selected cell. After
 * inflation, onFinishInflate collects the cells, wires taps and selects today. Each refreshView
 * call relabels the cells, clears all styling, and then colours the selected cell and today's
 * cell. Indices passed in and reported to the listener are Monday-based, from 0 to 6.
 */
package com.dw.btime.hardware.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@Deprecated
public class BtWeekTabView extends LinearLayout {
    /**
     * Seven day cells in Monday-to-Sunday order, filled by onFinishInflate; positions in this list
     * are the indices used by refreshView and the listener.
     */
    private List<TextView> dayViews = new ArrayList<>();
    private List<TextView> refViews = new ArrayList<>();
    private int selectedIndex;
    private View dividerView;
    private int normalTextColor;
    private int selectedTextColor;
    private int highlightTextColor;
    /**
     * Called only after the tapped cell has been restyled, so the listener already sees the new
     * selection in place.
     */
    OnWeekChangedListener weekChangedListener;

    public BtWeekTabView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public BtWeekTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public BtWeekTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Colors are read here rather than in the constructors, so all of them are set before the
        // first refreshView at the end of this method.
        normalTextColor = getContext().getResources().getColor(R.color.color_333333);
        selectedTextColor =  getContext().getResources().getColor(R.color.Y1);
        highlightTextColor = getContext().getResources().getColor(R.color.white);
        dividerView = findViewById(R.id.divider_view);
        dividerView = findViewById(R.id.divider_view);
        dayViews.add((TextView) findViewById(R.id.day1_tv));
        dayViews.add((TextView) findViewById(R.id.day2_tv));
        dayViews.add((TextView) findViewById(R.id.day3_tv));
        dayViews.add((TextView) findViewById(R.id.day4_tv));
        dayViews.add((TextView) findViewById(R.id.day5_tv));
        dayViews.add((TextView) findViewById(R.id.day6_tv));
        dayViews.add((TextView) findViewById(R.id.day7_tv));

        refViews.add((TextView) findViewById(R.id.day1_ref_tv));
        refViews.add((TextView) findViewById(R.id.day2_ref_tv));
        refViews.add((TextView) findViewById(R.id.day3_ref_tv));
        refViews.add((TextView) findViewById(R.id.day4_ref_tv));
        refViews.add((TextView) findViewById(R.id.day5_ref_tv));
        refViews.add((TextView) findViewById(R.id.day6_ref_tv));
        refViews.add((TextView) findViewById(R.id.day7_ref_tv));

        // Each listener captures its own final copy of the loop index, so a tap on the fourth cell
        // reports 3.
        for (int i = 0; i < dayViews.size(); i++) {
            final TextView dayView = dayViews.get(i);
            if (dayView != null) {
                final int position = i;
                dayView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshView(position);
                        if (weekChangedListener != null) {
                            weekChangedListener.onWeekChanged(v, position);
                        }
                    }
                });
            }
        }

        // The initial selection is today as a Monday-based index: Monday (2) gives 0, Sunday (1) gives 6.
        refreshView((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7);
    }

    /**
     * Returns every cell to the plain text color with no background, so after refreshView only the
     * new selection and today carry styling.
     */
    private void resetDayViews() {
        for (int i = 0; i < dayViews.size(); i++) {
            TextView dayView = dayViews.get(i);
            if (dayView != null) {
                dayView.setTextColor(normalTextColor);

                dayView.setBackground(null);
            }
        }
    }

    /**
     * Labels are recomputed from the current date on each call, so a view still on screen after
     * midnight picks up new numbers on its next refresh.
     */
    private void updateDayNumbers() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (today == Calendar.SUNDAY) {
            today = 6;
        } else {
            // Converts to a Monday-based index: Monday (2) gives 0, through Saturday (7) giving 5;
            // Sunday was mapped to 6 above.
            today = today - 2;
        }
        for (int i = 0; i < dayViews.size(); i++) {
            // Each cell gets a fresh Calendar shifted by the cell's distance from today.
            // Calendar.add rolls across month ends, so if Wednesday is the 1st, cell 0 is two days
            // back and shows the last-but-one day of the previous month.
            Calendar weekBefore = Calendar.getInstance();
            int step = i - today;
            weekBefore.add(Calendar.DAY_OF_MONTH, step);
            int dayOfMonth = weekBefore.get(Calendar.DAY_OF_MONTH);
            TextView dayView = dayViews.get(i);
            if (dayView != null) {
                dayView.setText(String.valueOf(dayOfMonth));
            }
        }
    }

    /**
     * index must be 0 to 6, because get on the seven-entry list throws for anything else. Example:
     * on Thursday, refreshView(1) gives the Tuesday cell the highlight color on bg_hd_day_nor, and
     * the Thursday cell (index 3) gets selectedTextColor with no background. On the same day,
     * refreshView(3) gives Thursday the highlight color on bg_hd_day_hl.
     */
    public void refreshView(int index) {
        updateDayNumbers();
        selectedIndex = index;
        resetDayViews();
        int todayIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (todayIndex == Calendar.SUNDAY) {
            // Sunday (1) becomes 8, so subtracting 2 below yields 6; every other day (2 to 7) maps
            // straight to 0 to 5.
            todayIndex = 7 + todayIndex;
        }
        todayIndex = todayIndex - 2;
        if (selectedIndex == todayIndex) {
            dayViews.get(selectedIndex).setTextColor(highlightTextColor);
            dayViews.get(selectedIndex).setBackgroundResource(R.drawable.bg_hd_day_hl);
        } else {
            dayViews.get(selectedIndex).setTextColor(highlightTextColor);
            dayViews.get(selectedIndex).setBackgroundResource(R.drawable.bg_hd_day_nor);
            dayViews.get(todayIndex).setTextColor(selectedTextColor);
        }
    }

    /**
     * Sets equal left and right margins on the divider. The cast needs the divider's params to be
     * LinearLayout params, and dividerView is only set once inflation finishes, so call this after
     * onFinishInflate.
     */
    public void setDividerViewMargin(int margin) {
        LayoutParams params = (LayoutParams) dividerView.getLayoutParams();
        params.leftMargin = margin;
        params.rightMargin = margin;
        dividerView.setLayoutParams(params);
    }

    /**
     * Has the same precondition as setDividerViewMargin; only the top margin changes.
     */
    public void setDividerViewTopMargin(int margin) {
        LayoutParams params = (LayoutParams) dividerView.getLayoutParams();
        params.topMargin = margin;
        dividerView.setLayoutParams(params);
    }

    public void setOnWeekChangedListener(OnWeekChangedListener listener) {
        this.weekChangedListener = listener;
    }

    public interface OnWeekChangedListener {
        void onWeekChanged(View view, int index);
    }
}
