/*
 * A single tab that inflates idea_tab_item_view into itself. It switches between a selected look,
 * with the highlight text colour and its underline shown, and an unselected look.
 */
package com.dw.btime.goodidea;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.util.BTViewUtils;

public class TabView extends RelativeLayout {
    TextView titleView;
    ImageView lineView;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.idea_tab_item_view, this, true);

        titleView = (TextView) findViewById(R.id.tv_tab);
        lineView = (ImageView) findViewById(R.id.iv_line);
    }

    public void setTitle(String title) {
        if (titleView != null) {
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            } else {
                titleView.setText("");
            }
        }
    }

    /**
     * A no-argument overload, separate from View.setSelected(boolean), so the view's own selected
     * state is not changed.
     */
    public void setSelected() {
        if (titleView != null) {
            titleView.setTextColor(0xFFFEA330);
        }
        BTViewUtils.setViewVisible(lineView);
    }

    public void setUnSelected() {
        if (titleView != null) {
            titleView.setTextColor(0xFF323232);
        }
        // INVISIBLE keeps the underline's space, so the tabs do not shift when the selection
        // moves.
        BTViewUtils.setViewInVisible(lineView);
    }

}
