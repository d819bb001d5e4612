/*
 * Builds the time label for a message list row once, at construction, and uses the English time
 * span format when the app is set to English.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;

import com.dw.btime.engine.Config;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.view.BaseItem;

import java.util.Date;

/**
 * 留言中的时间条目
 *
 */
public class TimeItem extends BaseItem {

    public CharSequence time;

    /**
     * A null date falls back to the current time. The text is computed only here, so it does not
     * change as time passes.
     */
    public TimeItem(int itemType, Date displayDate, Context context) {
        super(itemType);
        if(displayDate != null) {
            if (Config.isEnglish()) {
                time = BTDateUtils.getEnglishTimeSpan(context, displayDate.getTime());
            } else {
                time = BTDateUtils.getTimeSpan(context, displayDate.getTime());
            }
        }else{
            if (Config.isEnglish()) {
                time = BTDateUtils.getEnglishTimeSpan(context, System.currentTimeMillis());
            } else {
                time = BTDateUtils.getTimeSpan(context, System.currentTimeMillis());
            }
        }
    }

}
