/*
 * Section title row holding a title string and an integer type.
 */
package com.dw.btime.course.view;

import com.dw.btime.view.BaseItem;

public class CourseDetailTitleItem extends BaseItem {
    public String title;
    public int type;

    public CourseDetailTitleItem(int viewType) {
        super(viewType);
    }
}
