/*
 * Gathers what a membership view shows for one user: basic user data, the point-bean balance and
 * its link, level and privilege lists, the child's basic data and a guardian flag. It only holds
 * values; callers fill and read them, and it serves as the payload type of UserMembershipInfoRes.
 */
package com.bravero.webser.user.api.membership;

import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.user.api.UserBasicData;

import java.io.Serializable;
import java.util.List;

public class UserMembershipInfo implements Serializable{
    private UserBasicData userBasicData; //用户基本信息
    private Long integralBeanCount;      //积分豆数量
    private String integralUrl;          //我的积分豆的跳转Url
    /**
     * Both lists stay null until set; nothing here creates an empty list.
     */
    private List<LevelInfo> userLevelInfos;
    private List<PrivilegeInfo> privilegeInfos;
    private BabyData babyData; //宝宝基本信息
    /**
     * A Boolean rather than a boolean, so null means "not set", separate from false.
     */
    private Boolean guardian;

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }

    public Boolean getGuardian() {
        return guardian;
    }

    public void setGuardian(Boolean guardian) {
        this.guardian = guardian;
    }

    public UserBasicData getUserBasicData() {
        return userBasicData;
    }

    public void setUserBasicData(UserBasicData userBasicData) {
        this.userBasicData = userBasicData;
    }

    public Long getIntegralBeanCount() {
        return integralBeanCount;
    }

    public void setIntegralBeanCount(Long integralBeanCount) {
        this.integralBeanCount = integralBeanCount;
    }

    public String getIntegralUrl() {
        return integralUrl;
    }

    public void setIntegralUrl(String integralUrl) {
        this.integralUrl = integralUrl;
    }

    public List<LevelInfo> getUserLevelInfos() {
        return userLevelInfos;
    }

    public void setUserLevelInfos(List<LevelInfo> userLevelInfos) {
        this.userLevelInfos = userLevelInfos;
    }

    public List<PrivilegeInfo> getPrivilegeInfos() {
        return privilegeInfos;
    }

    public void setPrivilegeInfos(List<PrivilegeInfo> privilegeInfos) {
        this.privilegeInfos = privilegeInfos;
    }
}
