/*
 * Builds the display model for one course row from a ParentingCourse object. Missing strings
 * become "", a missing duration or id becomes 0, and missing prices become -1. The listened time
 * is not in the object: it is looked up from the engine's manager by course id. When a head
 * picture is present, a FileItem avatar request is built with the item key, and the picture string
 * goes into url if it contains "http" or into gsonData otherwise. update refreshes the fields in
 * place and rebuilds the avatar request only when the picture changes.
 */
package com.dw.btime.course.view;

import android.text.TextUtils;

import com.dw.btime.dto.parenting.ParentingCourse;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

public class ParentingCourseItem extends BaseItem {
    public String headPic;
    public String courseName;
    public long oriPrice;
    public long sellPrice;
    public String speakerName;
    public String speakerInfo;
    public String cardDes;
    public String extraDes;
    public String extraQbbUrl;
    public String qbb6Url;
    public String ageGroup;
    public String learnNum;
    /**
     * It is never set here, so it stays false unless the code that builds the list sets it.
     */
    public boolean isLast;
    /**
     * MyCourseHolder divides allPlayedTime by this to show progress, so both fields must use the
     * same unit.
     */
    public int duration;
    public int allPlayedTime;
    public long courseId;
    public String logTrackInfo;

    /**
     * With a null course every field keeps its Java default, and neither key nor avatarItem is
     * set.
     */
    public ParentingCourseItem(int itemType, ParentingCourse parentingCourse) {
        super(itemType);
        if (parentingCourse != null) {
            cardDes = parentingCourse.getCardDes();
            extraQbbUrl = parentingCourse.getJumpQbb6Url();
            extraDes = parentingCourse.getExtraDes();
            logTrackInfo = parentingCourse.getLogTrackInfo();
            headPic = parentingCourse.getHeadPic() == null ? "" : parentingCourse.getHeadPic();
            courseName = parentingCourse.getName() == null ? "" : parentingCourse.getName();
            // courseId must be resolved before the played-time lookup and createKey below, because
            // both use it.
            courseId = parentingCourse.getCourseId() == null ? 0 : parentingCourse.getCourseId();
            speakerName = parentingCourse.getSpeaker() == null ? "" : parentingCourse.getSpeaker();
            speakerInfo = parentingCourse.getSpeakerInfo() == null ? "" : parentingCourse.getSpeakerInfo();
            ageGroup = parentingCourse.getAgeGroup() == null ? "" : parentingCourse.getAgeGroup();
            learnNum = parentingCourse.getLearnNum() == null ? "" : parentingCourse.getLearnNum();
            // -1 keeps a missing price apart from a real price of 0.
            oriPrice = parentingCourse.getOriPrice() == null ? -1 : parentingCourse.getOriPrice();
            sellPrice = parentingCourse.getSellPrice() == null ? -1 : parentingCourse.getSellPrice();
            qbb6Url = parentingCourse.getQbb6Url() == null ? "" : parentingCourse.getQbb6Url();
            duration = parentingCourse.getDuration() == null ? 0 : parentingCourse.getDuration();
            // The played time is read once here and again only when update runs, so later
            // listening is not reflected until then.
            allPlayedTime = BTEngine.singleton().getParentAstMgr().getCourseAllPlayedTime(courseId);
            key = createKey(courseId);
            if (!TextUtils.isEmpty(headPic)) {
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                if (headPic.contains("http")) {
                    avatarItem.url = headPic;
                } else {
                    avatarItem.gsonData = headPic;
                }
            }
        }
    }

    /**
     * The key is not recomputed, so a rebuilt avatar request keeps the key made at construction
     * even if courseId changes.
     */
    public void update(ParentingCourse parentingCourse) {
        if (parentingCourse != null) {
            cardDes = parentingCourse.getCardDes();
            extraQbbUrl = parentingCourse.getJumpQbb6Url();
            extraDes = parentingCourse.getExtraDes();
            logTrackInfo = parentingCourse.getLogTrackInfo();
            courseId = parentingCourse.getCourseId() == null ? 0 : parentingCourse.getCourseId();
            courseName = parentingCourse.getName() == null ? "" : parentingCourse.getName();
            speakerName = parentingCourse.getSpeaker() == null ? "" : parentingCourse.getSpeaker();
            speakerInfo = parentingCourse.getSpeakerInfo() == null ? "" : parentingCourse.getSpeakerInfo();
            ageGroup = parentingCourse.getAgeGroup() == null ? "" : parentingCourse.getAgeGroup();
            learnNum = parentingCourse.getLearnNum() == null ? "" : parentingCourse.getLearnNum();
            oriPrice = parentingCourse.getOriPrice() == null ? -1 : parentingCourse.getOriPrice();
            sellPrice = parentingCourse.getSellPrice() == null ? -1 : parentingCourse.getSellPrice();
            qbb6Url = parentingCourse.getQbb6Url() == null ? "" : parentingCourse.getQbb6Url();
            duration = parentingCourse.getDuration() == null ? 0 : parentingCourse.getDuration();
            allPlayedTime = BTEngine.singleton().getParentAstMgr().getCourseAllPlayedTime(courseId);
            if (!TextUtils.isEmpty(parentingCourse.getHeadPic())) {
                // The avatar request is rebuilt only when the picture string differs, so an
                // unchanged picture keeps its existing FileItem.
                if (!TextUtils.equals(parentingCourse.getHeadPic(), headPic)) {
                    headPic = parentingCourse.getHeadPic();
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    avatarItem.isAvatar = true;
                    if (headPic.contains("http")) {
                        avatarItem.url = headPic;
                    } else {
                        avatarItem.gsonData = headPic;
                    }
                }
            } else {
                // An empty or null picture clears both fields, so the row then has no avatar
                // request.
                headPic = "";
                avatarItem = null;
            }
        }
    }
}
