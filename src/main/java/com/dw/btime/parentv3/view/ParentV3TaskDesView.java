/*
 * Description block with a title area and body text that callers fill in after inflation. The one-
 * and two-argument constructors delegate to the three-argument one with null attributes and style
 * 0. Every setter does nothing if its child view was not found in the layout.
 */
package com.dw.btime.parentv3.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.util.BTViewUtils;

public class ParentV3TaskDesView extends LinearLayout {

    private ViewGroup titleLayout;
    private TextView desTitleView;
    private TextView contentView;

    public ParentV3TaskDesView(Context context) {
        this(context, null);
    }

    public ParentV3TaskDesView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParentV3TaskDesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleLayout = findViewById(R.id.layout_parent_task_detail_des_title);
        desTitleView = findViewById(R.id.tv_parent_task_detail_des_title);
        contentView = findViewById(R.id.tv_parent_task_detail_content);
    }

    /**
     * Hides the whole title layout, not just the title text, so setDesTitle has no visible effect
     * afterwards.
     */
    public void setTitleGone() {
        if (titleLayout != null) {
            BTViewUtils.setViewGone(titleLayout);
        }
    }

    public void setContentDes(String desText) {
        if (contentView != null) {
            contentView.setText(desText);
        }
    }

    public void setDesTitle(String title) {
        if (desTitleView != null) {
            desTitleView.setText(title);
        }
    }
}
