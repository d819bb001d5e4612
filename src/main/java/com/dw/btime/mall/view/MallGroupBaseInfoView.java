package com.dw.btime.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base-info block of the group-buy detail; its two tabs switch the list between the goods detail
 * and the buyer records.
 */
public class MallGroupBaseInfoView extends LinearLayout {

    public interface OnBaseInfoClickListener {
        /** Returns true when the list switched to the detail content. */
        boolean onGroupDetail();

        /** Returns true when the list switched to the buyer records. */
        boolean onRecord();
    }

    public MallGroupBaseInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
