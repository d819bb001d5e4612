/*
 * Plain data row for the chapter detail header, holding ids, names and play-list text that
 * ChapterDetailHolder.setInfo reads.
 */
package com.dw.btime.course.view;

import com.dw.btime.view.BaseItem;

public class ChapterInfoItem extends BaseItem {
    public long chapterId;
    public long courseId;
    public String chapterName;
    public String courseName;
    public String playListStr;

    public ChapterInfoItem(int itemType) {
        super(itemType);
    }
}
