/*
 * Holds the views of one recommended-user row together with the CommunityUserItem bound to it.
 */
package com.dw.btime.community.view;

import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.view.MonitorTextView;

public class RecommendHolder {
    public ImageView thumb;

    public MonitorTextView nameTv;

    public CommunityUserItem userItem;

    public TextView followTv;
    public TextView levelTv;
}
