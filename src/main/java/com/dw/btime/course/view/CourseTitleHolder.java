/*
 * Recycler view holder that shows a CourseDetailTitleItem's title in one TextView, blanking it
 * when the title is empty; a null item leaves the previous text in place.
 */
package com.dw.btime.course.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class CourseTitleHolder extends BaseRecyclerHolder {
    private TextView titleTv;

    public CourseTitleHolder(View itemView) {
        super(itemView);
        titleTv = itemView.findViewById(R.id.title_tv);
    }

    public void setInfo(CourseDetailTitleItem item){
        if(item == null){
            return;
        }
        if(!TextUtils.isEmpty(item.title)){
            titleTv.setText(item.title);
        }else{
            titleTv.setText("");
        }
    }
}
