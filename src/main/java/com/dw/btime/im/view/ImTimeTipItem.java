/*
 * Holds the label for a time divider row, formatted once at construction from the given time by
 * BTDateUtils.getTimeSpan.
 */
package com.dw.btime.im.view;

import android.content.Context;

import com.dw.btime.util.BTDateUtils;
import com.dw.btime.view.BaseItem;

public class ImTimeTipItem extends BaseItem{
    public String content;

    public ImTimeTipItem(Context context, int itemType, long time) {
        super(itemType);
        content = BTDateUtils.getTimeSpan(context, time);
    }
}
