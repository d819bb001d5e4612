/*
 * Describes one user's membership in one chat room, including ids, names, avatar, status values
 * and baby data, and is serializable. Its natural ordering sorts by creationDate ascending and
 * puts null dates last, and this is the order that Collections.sort or a sorted collection
 * applies.
 */
package com.bravero.webser.im.api;

import java.io.Serializable;
import java.util.Date;

public class IMRoomUser implements Serializable, Comparable<IMRoomUser> {
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * field changes; changing it breaks deserialization of old data.
     */
    private static final long serialVersionUID = 7227970687355986476L;
    private Long roomId;
    private Long userId;
    /**
     * This is the only sort key compareTo uses, and it may be null, in which case the user sorts
     * last.
     */
    private Date creationDate;
    private String nickname;
    private String screenName;
    private Integer level;
    // 成长状态 1已成长 2已开启 3学校流程 4萌芽流程 5播种流程 6未开始
    private Integer process;
    // 置顶
    private Integer stick;
    //头像地址
    private String avatar;
    //修改时间
    private Long updateDate;
    //用户状态
    private Integer status;
    //是否聊天室被删除
    private boolean deleted;
    //baby生日
    private Date babyBirth;
    //1 是老师 2 宝宝 3前妈妈群
    private Integer babyType;

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getProcess() {
        return process;
    }

    public void setProcess(Integer process) {
        this.process = process;
    }

    public Integer getStick() {
        return stick;
    }

    public void setStick(Integer stick) {
        this.stick = stick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns a Long rather than a Date, unlike creationDate and babyBirth.
     */
    public Long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Long updateDate) {
        this.updateDate = updateDate;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Backed by a primitive boolean, so it is false, never null, until setDeleted(true) is called.
     */
    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public Date getBabyBirth() {
        return babyBirth;
    }

    public void setBabyBirth(Date babyBirth) {
        this.babyBirth = babyBirth;
    }

    /**
     * A null argument throws NullPointerException at imRoomUser.getCreationDate(), which the
     * Comparable contract allows.
     */
    @Override
    public int compareTo(IMRoomUser imRoomUser) {
        // The two null checks score the missing dates. A null here gives +1, a null on the other
        // side gives -1, and two nulls cancel to 0, so null dates sort after every non-null one.
        int ret = 0;
        if(this.getCreationDate() == null){
            ret++;
        }
        if(imRoomUser.getCreationDate() == null){
            ret--;
        }
        // The millisecond times are compared only when both dates exist; for example, 1000 against
        // 2000 gives -1, and equal times leave ret at 0.
        if(this.getCreationDate() != null && imRoomUser.getCreationDate() != null){
            long ownCreateTime = this.getCreationDate().getTime();
            long otherCreateTime = imRoomUser.getCreationDate().getTime();
            if(ownCreateTime>otherCreateTime){
                ret = 1;
            }else if(ownCreateTime < otherCreateTime){
                ret = -1;
            }
        }
        return ret;
    }

    public Integer getBabyType() {
        return babyType;
    }

    public void setBabyType(Integer babyType) {
        this.babyType = babyType;
    }
}
