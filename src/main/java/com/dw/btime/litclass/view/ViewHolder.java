/*
 * Holds the views of a title row: divider line, title text and three state icons.
 */
package com.dw.btime.litclass.view;

import android.widget.ImageView;

import com.dw.btime.view.MonitorTextView;

public class ViewHolder {
    public ImageView line;
    public MonitorTextView titleTv;
    public ImageView toggleFlag;
    public ImageView cancelFlag;
    public ImageView selectedFlag;
}
