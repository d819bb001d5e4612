/*
 * Holds the page URL that CourseDetailWebInfoHolder.setInfo loads.
 */
package com.dw.btime.course.view;

import com.dw.btime.view.BaseItem;

public class CourseDetailWebInfoItem extends BaseItem {

    public CourseDetailWebInfoItem(int type) {
        super(type);
    }

    public String webUrl;

}
