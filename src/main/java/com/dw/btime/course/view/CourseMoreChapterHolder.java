/*
 * Row whose single text view shows a chapter count, formatted through a string resource.
 */
package com.dw.btime.course.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class CourseMoreChapterHolder extends BaseRecyclerHolder {
    private Context context;

    private TextView chapterNumTv;

    public CourseMoreChapterHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        chapterNumTv = itemView.findViewById(R.id.chapter_num_tv);
    }

    /**
     * A count of zero or less clears the text instead of formatting it; the row itself stays
     * visible.
     */
    public void setChapterTv(int chapterNum) {
        if (chapterNum > 0) {
            String text = context.getResources().getString(R.string.str_course_detail_chapter_more_num_format, chapterNum);
            chapterNumTv.setText(text);
        } else {
            chapterNumTv.setText("");
        }
    }
}
