/*
 * Holds a milestone row's title and date text views.
 */
package com.dw.btime.parentassist.view;

import android.widget.TextView;

public class MileStoneHolder{
    public TextView titleTv;
    public TextView dateTv;
}
