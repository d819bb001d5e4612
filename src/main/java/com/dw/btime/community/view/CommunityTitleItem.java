/*
 * Data for a titled list row: a view type for the base item, the title text, a title kind, and a
 * holder for its text view.
 */
package com.dw.btime.community.view;

import android.widget.TextView;

import com.dw.btime.view.BaseItem;

public class CommunityTitleItem extends BaseItem {
    public String title;
    public int titleType;

    public CommunityTitleItem(int itemViewType, String title, int titleType) {
        super(itemViewType);
        this.title = title;
        this.titleType = titleType;
    }

    public static class TitleHolder {
        public TextView titleTv;
    }
}
