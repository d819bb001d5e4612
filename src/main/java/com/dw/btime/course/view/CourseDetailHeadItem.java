/*
 * Header item for a course detail page, holding the cover, age group, gift tag, chapter count,
 * name and learner count. Only the cover is set here: a non-empty coverPic becomes an avatar
 * FileItem, loaded by URL when it contains http and through gsonData otherwise.
 */
package com.dw.btime.course.view;

import android.text.TextUtils;

import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

public class CourseDetailHeadItem extends BaseItem {
    public String coverPic;
    public String ageGroup;
    public String giftTag;
    public int chapterNum;
    public String name;
    public String learnNum; // 已经学习人数

    public CourseDetailHeadItem(int viewType, String coverPic) {
        super(viewType);

        if (!TextUtils.isEmpty(coverPic)) {
            this.coverPic = coverPic;
            FileItem fileItem = new FileItem(viewType, 0, 2, key);
            if (this.coverPic.contains("http")) {
                fileItem.url = this.coverPic;
            } else {
                fileItem.gsonData = this.coverPic;
            }
            avatarItem = fileItem;
            avatarItem.isAvatar = true;
        }
    }

    /**
     * An empty or unchanged cover keeps the existing FileItem; unlike CourseChapterItem, an empty
     * cover does not clear it.
     */
    public void update(String coverPic) {
        if (!TextUtils.isEmpty(coverPic)) {
            if (!TextUtils.equals(coverPic, this.coverPic)) {
                this.coverPic = coverPic;
                FileItem fileItem = new FileItem(itemType, 0, 2, key);
                if (this.coverPic.contains("http")) {
                    fileItem.url = this.coverPic;
                } else {
                    fileItem.gsonData = this.coverPic;
                }
                avatarItem = fileItem;
                avatarItem.isAvatar = true;
            }
        }
    }
}
