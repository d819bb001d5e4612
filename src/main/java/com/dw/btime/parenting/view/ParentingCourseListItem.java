/*
 * Turns a ParentingCourse into flat row fields. Null strings become "", null ids and durations
 * become 0, and null prices become -1. The played time comes from the engine's parent manager by
 * courseId and is paired with duration for progress display. The picture is the order picture for
 * today's course and the head picture otherwise, and it becomes avatarItem. update refreshes the
 * fields in place and rebuilds avatarItem only when the chosen picture string changes.
 */
package com.dw.btime.parenting.view;

import android.text.TextUtils;

import com.dw.btime.dto.parenting.ParentingCourse;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

public class ParentingCourseListItem extends BaseItem {
    public String cardDes;
    public String extraQbbUrl;
    public String extraDes;
    public long courseId;
    public String headPic;
    public String name;
    public String speaker;
    public String speakerInfo;
    public long oriPrice;
    public long sellPrice;
    public String ageGroup;
    public String learnNum;
    public String qbb6Url;
    public String playQbb6Url;
    public int duration;
    public int allPlayedTime;
    public String logTrackInfo;
    public int cardIndex;
    /**
     * Holders hide the row's bottom divider when this is true.
     */
    public boolean isLast = false;
    public boolean isTodayCourse = false;
    public long puId;

    /**
     * cardIndex, puId and isTodayCourse are stored even when course is null. All course fields
     * then keep their defaults and no key is set.
     */
    public ParentingCourseListItem(int type, ParentingCourse course, int cardIndex, long puId, boolean isTodayCourse) {
        super(type);
        this.cardIndex = cardIndex;
        this.puId = puId;
        this.isTodayCourse = isTodayCourse;
        if (course != null) {
            this.cardDes = course.getCardDes();
            this.extraQbbUrl = course.getJumpQbb6Url();
            this.extraDes = course.getExtraDes();
            this.logTrackInfo = course.getLogTrackInfo();
            this.courseId = course.getCourseId() == null ? 0 : course.getCourseId();
            this.name = course.getName() == null ? "" : course.getName();
            this.speaker = course.getSpeaker() == null ? "" : course.getSpeaker();
            this.speakerInfo = course.getSpeakerInfo() == null ? "" : course.getSpeakerInfo();
            // A missing price becomes -1, which keeps it distinct from a real price of 0.
            this.oriPrice = course.getOriPrice() == null ? -1 : course.getOriPrice();
            this.sellPrice = course.getSellPrice() == null ? -1 : course.getSellPrice();
            if (isTodayCourse) {
                this.headPic = course.getOrderPic() == null ? "" : course.getOrderPic();
            } else {
                this.headPic = course.getHeadPic() == null ? "" : course.getHeadPic();
            }
            this.ageGroup = course.getAgeGroup() == null ? "" : course.getAgeGroup();
            this.learnNum = course.getLearnNum() == null ? "" : course.getLearnNum();
            this.qbb6Url = course.getQbb6Url();
            this.playQbb6Url = course.getPlayQbb6Url();

            this.duration = course.getDuration() == null ? 0 : course.getDuration();
            // Played time is read from the manager on each construction or update, so it is the
            // stored value at that moment.
            allPlayedTime = BTEngine.singleton().getParentAstMgr().getCourseAllPlayedTime(courseId);
            // The key comes from courseId, so a missing id gives createKey(0).
            this.key = createKey(courseId);

            // An empty picture leaves avatarItem null. A string containing "http" is used as url,
            // and anything else is stored as gsonData.
            if (!TextUtils.isEmpty(headPic)) {
                avatarItem = new FileItem(type, 0, 1, key);
                if (headPic.contains("http")) {
                    avatarItem.url = headPic;
                } else {
                    avatarItem.gsonData = headPic;
                }
            }
        }
    }

    /**
     * Refreshes the item in place with the same field mapping as the constructor. key is not
     * recomputed here and keeps its constructor value even if courseId changes.
     */
    public void update(ParentingCourse course, int cardIndex, long puId, boolean isTodayCourse) {
        this.cardIndex = cardIndex;
        this.isTodayCourse = isTodayCourse;
        this.puId = puId;
        if (course != null) {
            this.cardDes = course.getCardDes();
            this.extraQbbUrl = course.getJumpQbb6Url();
            this.extraDes = course.getExtraDes();
            this.logTrackInfo = course.getLogTrackInfo();
            this.courseId = course.getCourseId() == null ? 0 : course.getCourseId();
            this.name = course.getName() == null ? "" : course.getName();
            this.speaker = course.getSpeaker() == null ? "" : course.getSpeaker();
            this.speakerInfo = course.getSpeakerInfo() == null ? "" : course.getSpeakerInfo();
            this.oriPrice = course.getOriPrice() == null ? -1 : course.getOriPrice();
            this.sellPrice = course.getSellPrice() == null ? -1 : course.getSellPrice();
            this.ageGroup = course.getAgeGroup() == null ? "" : course.getAgeGroup();
            this.learnNum = course.getLearnNum() == null ? "" : course.getLearnNum();
            this.qbb6Url = course.getQbb6Url();
            this.playQbb6Url = course.getPlayQbb6Url();
            this.duration = course.getDuration() == null ? 0 : course.getDuration();
            allPlayedTime = BTEngine.singleton().getParentAstMgr().getCourseAllPlayedTime(courseId);

            String headIcon;
            if (isTodayCourse) {
                headIcon = course.getOrderPic() == null ? "" : course.getOrderPic();
            } else {
                headIcon = course.getHeadPic() == null ? "" : course.getHeadPic();
            }

            // The same picture string keeps the current avatarItem, including any display size a
            // holder wrote into it. For example, headPic "a" with headIcon "a" changes nothing. A
            // different string replaces headPic and builds a new FileItem from itemType and the
            // existing key. An empty string clears both headPic and avatarItem.
            if (!TextUtils.isEmpty(headIcon)) {
                if (!TextUtils.equals(headIcon, headPic)) {
                    headPic = headIcon;
                    avatarItem = new FileItem(itemType, 0, 1, key);
                    if (headPic.contains("http")) {
                        avatarItem.url = headPic;
                    } else {
                        avatarItem.gsonData = headPic;
                    }
                }
            } else {
                headPic = "";
                avatarItem = null;
            }
        }
    }

}
