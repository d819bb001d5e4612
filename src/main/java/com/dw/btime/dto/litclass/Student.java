/*
 * Serializable view of one student with identifiers, profile fields, counters and timestamps, all
 * reference types that read as null when absent. Only the notice and homework counters and the
 * name, avatar, gender and birthday have setters, and the rest can only be read through this
 * class.
 */
package com.dw.btime.dto.litclass;

import java.util.Date;
import java.io.Serializable;

public class Student implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boolean wrapper, so it has three states: true, false, and null when absent. Test it with
     * Boolean.TRUE.equals rather than unboxing, which would throw on null.
     */
    private Boolean hasComplemented;

    public Boolean getHasComplemented() {
        return hasComplemented;
    }

    private Long sid;

    public Long getSid() {
        return sid;
    }

    /**
     * Integer counter that is null when not set, so arithmetic on it needs a null check first.
     */
    private Integer noticeNum;

    public Integer getNoticeNum() {
        return noticeNum;
    }

    public void setNoticeNum(Integer noticeNum) {
        this.noticeNum = noticeNum;
    }

    private Long cid;

    public Long getCid() {
        return cid;
    }

    private Integer homeWorkNum;

    public Integer getHomeWorkNum() {
        return homeWorkNum;
    }

    public void setHomeWorkNum(Integer homeWorkNum) {
        this.homeWorkNum = homeWorkNum;
    }

    private Date createTime;

    public Date getCreateTime() {
        return createTime;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    private String gender;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Date is mutable and the getter returns the stored instance itself, so a caller that changes
     * the returned Date changes this Student.
     */
    private Date birthday;

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    private String secret;

    public String getSecret() {
        return secret;
    }

    /**
     * Kept as raw String text; this class does not parse or check it, so callers must decode it
     * themselves.
     */
    private String parentsJson;

    public String getParentsJson() {
        return parentsJson;
    }

    private Integer parentNum;

    public Integer getParentNum() {
        return parentNum;
    }

    private Date updateTime;

    public Date getUpdateTime() {
        return updateTime;
    }

    private Integer relationship;

    public Integer getRelationship() {
        return relationship;
    }
}
