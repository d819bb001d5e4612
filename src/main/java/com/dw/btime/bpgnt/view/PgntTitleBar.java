/*
 * Builds a horizontal bar in code: a back icon, a centred date label that takes the spare width,
 * and an add icon. The two icons only forward their clicks to the listener. setData, prev and next
 * all go through select. select moves the index and relabels the title only when the new position
 * holds a date, and then reports that date to the listener. onDestory drops the listener, so later
 * clicks and selections reach no one.
 */
package com.dw.btime.bpgnt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Title of the old pregnancy screen: a left and a right button around the selected day of the
 * pregnancy, which prev and next move through the list given to setData.
 */
public class PgntTitleBar extends LinearLayout {
    private final TextView titleView;
    private List<Long> dates;
    /**
     * -1 means nothing is selected yet, so a next call at that point tries position 0.
     */
    private int index = -1;
    private onPregTitleBarListener listener;

    public interface onPregTitleBarListener {
        void onDateSelected(int type, Date date);

        void onPregLeftClick();

        void onPregRightClick();
    }

    public PgntTitleBar(Context context) {
        this(context, null);
    }

    public PgntTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ImageView left = new ImageView(context);
        left.setImageResource(R.drawable.ic_titlebar_back);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPregLeftClick();
                }
            }
        });
        addView(left);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 lets the label fill whatever space the two icons leave.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageView right = new ImageView(context);
        right.setImageResource(R.drawable.ic_titlebar_add);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPregRightClick();
                }
            }
        });
        addView(right);
    }

    public void setListener(onPregTitleBarListener listener) {
        this.listener = listener;
    }

    public void setData(List<Long> dates, int index) {
        this.dates = dates;
        select(index);
    }

    public void prev() {
        select(index - 1);
    }

    public void next() {
        select(index + 1);
    }

    public void onDestory() {
        listener = null;
    }

    private void select(int newIndex) {
        // Out-of-range positions and null entries are ignored, and index and title keep their old
        // values; setData with a bad index still replaces the list.
        if (dates == null || newIndex < 0 || newIndex >= dates.size() || dates.get(newIndex) == null) {
            return;
        }
        index = newIndex;
        Date date = new Date(dates.get(newIndex));
        // Formatted in the device's default locale and the default (medium) date style.
        titleView.setText(DateFormat.getDateInstance().format(date));
        if (listener != null) {
            // This bar always passes 0 as the type argument.
            listener.onDateSelected(0, date);
        }
    }
}
