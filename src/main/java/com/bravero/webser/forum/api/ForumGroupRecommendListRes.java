/*
 * Response object that extends CommonRes with the data for a forum recommendation screen: two
 * ForumGroup lists, forum banners, ad banners, a user list and two Integer values. Every accessor
 * reads or writes its field directly, with no copying or checks, so a list passed to a setter is
 * the same object the getter returns later.
 */
package com.bravero.webser.forum.api;

import com.bravero.webser.advertisement.api.AdBanner;
import com.bravero.webser.commons.api.CommonRes;

import java.util.ArrayList;
import java.util.List;

public class ForumGroupRecommendListRes extends CommonRes {
    /**
     * groupList and recomdList share the ForumGroup element type and differ only in which field a
     * caller fills.
     */
    private ArrayList<ForumGroup> groupList;
    private ArrayList<ForumGroup> recomdList;
    private ArrayList<ForumBanner> bannerList;
    private Integer helpNumber;
    private ArrayList<ForumUserInfo> userList;
    /**
     * Boxed Integer, like helpNumber, so it stays null until set; callers that unbox it must check
     * for null first.
     */
    private Integer isSimplify;
    /**
     * Declared as List rather than ArrayList, unlike the other lists, so any List implementation
     * can be set here.
     */
    private List<AdBanner> adBannerList;

    public void setGroupList(ArrayList<ForumGroup> groupList) {
        this.groupList = groupList;
    }

    public ArrayList<ForumGroup> getGroupList() {
        return groupList;
    }

    public void setRecomdList(ArrayList<ForumGroup> recomdList) {
        this.recomdList = recomdList;
    }

    public ArrayList<ForumGroup> getRecomdList() {
        return recomdList;
    }

    public void setBannerList(ArrayList<ForumBanner> bannerList) {
        this.bannerList = bannerList;
    }

    public ArrayList<ForumBanner> getBannerList() {
        return bannerList;
    }

    public void setHelpNumber(Integer helpNumber) {
        this.helpNumber = helpNumber;
    }

    public Integer getHelpNumber() {
        return helpNumber;
    }

    public void setUserList(ArrayList<ForumUserInfo> userList) {
        this.userList = userList;
    }

    public ArrayList<ForumUserInfo> getUserList() {
        return userList;
    }

    public void setIsSimplify(Integer isSimplify) {
        this.isSimplify = isSimplify;
    }

    public Integer getIsSimplify() {
        return isSimplify;
    }

    public List<AdBanner> getAdBannerList() {
        return adBannerList;
    }

    public void setAdBannerList(List<AdBanner> adBannerList) {
        this.adBannerList = adBannerList;
    }

}
