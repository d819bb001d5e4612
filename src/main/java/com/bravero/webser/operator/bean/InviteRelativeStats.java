/*
 * Holds one row of invite and relative statistics for a channel, a registration date and a
 * separate statistics date. It is a Serializable bean with a getter and setter per field. The
 * count fields start at 0, and the identifier and date fields start as null. Nothing here checks
 * that the counts fit together, for example that addRelativeUserCount stays at or below userCount.
 */
package com.bravero.webser.operator.bean;

import java.io.Serializable;

public class InviteRelativeStats implements Serializable {

    private Integer channel;                                //渠道ID
    private String channelName;                             //渠道名
    /**
     * regDate and statsDate are independent Strings that are never parsed, so the class does not
     * enforce the date relations noted on the fields below.
     */
    private String regDate;                                 //注册日期
    private Integer userCount = 0;                          //当日注册用户数
    private Integer babyCount = 0;                          //当日注册用户中有宝宝的人数
    private String statsDate;                               //已添加亲人统计日期
    /**
     * Like the other counters, it reports 0 until it is set.
     */
    private Integer increasedActivities = 0;                //新增亲人
    private Integer inviteUserCount = 0;                    //邀请宝宝用户数 (date>=regDate)
    private Integer inviteCount = 0;                        //邀请宝宝总数 (date=regDate)
    private Integer addRelativeUserCount = 0;               //已添加亲人用户数 (date>=regDate)
    private Integer addRelativeCount = 0;                   //已添加亲人总数 (date=regDate)

    public Integer getChannel() {
        return channel;
    }

    /**
     * Channel and channelName are set separately; nothing keeps the name matched to the id.
     */
    public void setChannel(Integer channel) {
        this.channel = channel;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public Integer getUserCount() {
        return userCount;
    }

    /**
     * Accepts null, which replaces the 0 default. The counter setters below behave the same way.
     */
    public void setUserCount(Integer userCount) {
        this.userCount = userCount;
    }

    public Integer getBabyCount() {
        return babyCount;
    }

    public void setBabyCount(Integer babyCount) {
        this.babyCount = babyCount;
    }

    public String getStatsDate() {
        return statsDate;
    }

    public void setStatsDate(String statsDate) {
        this.statsDate = statsDate;
    }

    public Integer getIncreasedActivities() {
        return increasedActivities;
    }

    public void setIncreasedActivities(Integer increasedActivities) {
        this.increasedActivities = increasedActivities;
    }

    public Integer getInviteUserCount() {
        return inviteUserCount;
    }

    public void setInviteUserCount(Integer inviteUserCount) {
        this.inviteUserCount = inviteUserCount;
    }

    public Integer getInviteCount() {
        return inviteCount;
    }

    public void setInviteCount(Integer inviteCount) {
        this.inviteCount = inviteCount;
    }

    public Integer getAddRelativeUserCount() {
        return addRelativeUserCount;
    }

    /**
     * Stored unchanged. Any limit relating this value to inviteUserCount or userCount is up to the
     * caller.
     */
    public void setAddRelativeUserCount(Integer addRelativeUserCount) {
        this.addRelativeUserCount = addRelativeUserCount;
    }

    public Integer getAddRelativeCount() {
        return addRelativeCount;
    }

    public void setAddRelativeCount(Integer addRelativeCount) {
        this.addRelativeCount = addRelativeCount;
    }
}
