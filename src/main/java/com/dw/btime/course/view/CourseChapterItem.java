/*
 * Converts a ParentingCourseChapter into a chapter-list item, copying ids, names, URLs, try and
 * duration data. Missing ids become 0 and a missing allowTry becomes 1. A non-empty cover also
 * builds an avatar FileItem keyed by chapter id, loaded from a URL when the cover contains http
 * and from gsonData otherwise. update refreshes the same fields in place and rebuilds the FileItem
 * only when the cover text changes.
 */
package com.dw.btime.course.view;

import android.text.TextUtils;

import com.dw.btime.dto.parenting.ParentingCourseChapter;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

public class CourseChapterItem extends BaseItem {
    public String logTrackInfo;
    public long chapterId;
    public long courseId;
    public String name;
    public boolean last;
    public String cover;
    public String url;
    public String videoUrl;
    public String contentUrl;
    /**
     * hasBought, completed, playedTime, last and isLastListen are not filled from the chapter
     * here, so they keep their defaults until assigned elsewhere.
     */
    public boolean hasBought;
    public int allowTry;
    public String secret;
    public int duration;
    public int completed;
    public String courseName;
    public int playedTime;

    public boolean isLastListen = false;

    public String qbb6Url;

    public CourseChapterItem(int viewType, ParentingCourseChapter chapter) {
        super(viewType);

        if (chapter != null) {
            logTrackInfo = chapter.getLogTrackInfo();
            chapterId = chapter.getChapterId() == null ? 0 : chapter.getChapterId();
            courseId = chapter.getCourseId() == null ? 0 : chapter.getCourseId();
            allowTry = chapter.getAllowTry() == null ? 1 : chapter.getAllowTry();
            // Duration comes from the parenting manager rather than straight from the chapter;
            // CourseChapterHolder treats it as milliseconds.
            duration = BTEngine.singleton().getParentAstMgr().getChapterDuration(chapter);
            secret = chapter.getSecret();
            cover = chapter.getCover();
            url = chapter.getUrl();
            videoUrl = chapter.getMediaUrl();
            contentUrl = chapter.getContentUrl();
            courseName = chapter.getCourseName();
            qbb6Url = chapter.getQbb6Url();
            name = chapter.getName();

            // The key is built from the chapter id once, and update reuses it for any rebuilt
            // FileItem.
            key = createKey(chapterId);
            if (!TextUtils.isEmpty(cover)) {
                avatarItem = new FileItem(viewType, 0, 2, key);
                avatarItem.isAvatar = true;
                if (cover.contains("http")) {
                    avatarItem.url = cover;
                } else {
                    avatarItem.gsonData = cover;
                }
            }
        }
    }

    /**
     * Unlike the constructor, update leaves key alone, so a changed chapter id does not re-key the
     * item.
     */
    public void update(ParentingCourseChapter chapter) {
        if (chapter != null) {
            logTrackInfo = chapter.getLogTrackInfo();
            chapterId = chapter.getChapterId() == null ? 0 : chapter.getChapterId();
            courseId = chapter.getCourseId() == null ? 0 : chapter.getCourseId();
            allowTry = chapter.getAllowTry() == null ? 1 : chapter.getAllowTry();
            duration = BTEngine.singleton().getParentAstMgr().getChapterDuration(chapter);
            secret = chapter.getSecret();
            url = chapter.getUrl();
            videoUrl = chapter.getMediaUrl();
            contentUrl = chapter.getContentUrl();
            courseName = chapter.getCourseName();
            qbb6Url = chapter.getQbb6Url();
            name = chapter.getName();

            if (!TextUtils.isEmpty(chapter.getCover())) {
                // The FileItem is rebuilt only for a changed cover; an empty cover clears both
                // cover and avatarItem.
                if (!TextUtils.equals(chapter.getCover(), cover)) {
                    cover = chapter.getCover();
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    avatarItem.isAvatar = true;
                    if (cover.contains("http")) {
                        avatarItem.url = cover;
                    } else {
                        avatarItem.gsonData = cover;
                    }
                }
            } else {
                cover = "";
                avatarItem = null;
            }
        }
    }
}
