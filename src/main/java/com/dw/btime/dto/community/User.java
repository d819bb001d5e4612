/*
 * Serializable community user profile: a Long uid, counters, gender, relation, display and level
 * names, baby data, location, avatar and flags. Only followNum, postNum, uid, gender, relation,
 * displayName and avatar have setters; the rest are read-only through this class.
 */
package com.dw.btime.dto.community;

import java.util.Date;
import java.io.Serializable;

public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Counters are boxed Integer, so a count that was never set is null and unboxing it, as in
     * getFansNum() + 1, throws NullPointerException.
     */
    private Integer followNum;

    public Integer getFollowNum() {
        return followNum;
    }

    public void setFollowNum(Integer followNum) {
        this.followNum = followNum;
    }

    private Integer postNum;

    public Integer getPostNum() {
        return postNum;
    }

    public void setPostNum(Integer postNum) {
        this.postNum = postNum;
    }

    private Long uid;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    private String gender;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    private Integer relation;

    public Integer getRelation() {
        return relation;
    }

    public void setRelation(Integer relation) {
        this.relation = relation;
    }

    private Integer fansNum;

    public Integer getFansNum() {
        return fansNum;
    }

    private Integer questionNum;

    public Integer getQuestionNum() {
        return questionNum;
    }

    private Integer collectNum;

    public Integer getCollectNum() {
        return collectNum;
    }

    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * level is a Long while the counters are Integer, so comparisons need the matching boxed type
     * or an explicit unbox after a null check.
     */
    private Long level;

    public Long getLevel() {
        return level;
    }

    private String levelName;

    public String getLevelName() {
        return levelName;
    }

    /**
     * The getter returns the stored Date itself, so changing it alters this user.
     */
    private Date babyBirth;

    public Date getBabyBirth() {
        return babyBirth;
    }

    private Integer babyType;

    public Integer getBabyType() {
        return babyType;
    }

    private String location;

    public String getLocation() {
        return location;
    }

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    /**
     * Boolean rather than boolean, so it can be true, false or null;
     * Boolean.TRUE.equals(getSelected()) treats null as false without risking
     * NullPointerException.
     */
    private Boolean selected;

    public Boolean getSelected() {
        return selected;
    }

    private Integer visitNum;

    public Integer getVisitNum() {
        return visitNum;
    }
}
