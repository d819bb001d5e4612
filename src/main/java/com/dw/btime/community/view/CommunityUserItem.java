/*
 * Holds one community user's display data for list rows, copied from a User response object. Boxed
 * fields from User are copied only when they are non-null, so a missing value keeps the Java
 * default on construction and the previous value on update. When the avatar string is present, an
 * avatar FileItem flagged isAvatar is built, taking the string as a URL when it contains http and
 * otherwise storing it as gsonData. isFollowed is derived from relation on each fill, and
 * updateKey keeps the avatar FileItem's key in step with the item's key.
 */
package com.dw.btime.community.view;

import android.text.TextUtils;

import com.dw.btime.dto.community.User;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.Date;

public class CommunityUserItem extends BaseItem{
    /**
     * Stays 0 when User carries no uid.
     */
    public long uid = 0;
    public int babyType;
    public boolean isFollowed;
    public int postNum;
    public boolean isSelected;
    public int fansNum;
    public int collectNum;
    public int followNum;
    public int relation;
    public long level;
    public String avatar;
    public String displayName;
    public String levelName;
    public String location;
    public Date babyBirth;
    public String gender;
    public String logTrackInfo;
    public boolean isBottom;

    /**
     * Same as the four-argument form with isSelected false, so selection then comes only from
     * User.getSelected.
     */
    public CommunityUserItem(int itemType, User userInfo, String key) {
        this(itemType, userInfo, key, false);
    }

    public CommunityUserItem(int itemType, User userInfo, String key, boolean isSelected) {
        super(itemType);
        this.key = key;
        // A null User leaves only itemType and key set, with no avatarItem.
        if (userInfo == null)
            return;
        this.logTrackInfo = userInfo.getLogTrackInfo();
        if (userInfo.getUid() != null)
            this.uid = userInfo.getUid();
        if (userInfo.getBabyType() != null)
            this.babyType = userInfo.getBabyType();
        if (userInfo.getBabyBirth() != null)
            this.babyBirth = userInfo.getBabyBirth();
        if (userInfo.getPostNum() != null)
            this.postNum = userInfo.getPostNum();
        if (userInfo.getSelected() != null) {
            this.isSelected = userInfo.getSelected();
        } else {
            this.isSelected = false;
        }
        // The parameter can only turn selection on: true forces it, while false keeps what
        // User.getSelected gave, or false when that was null.
        if (isSelected) {
            this.isSelected = isSelected;
        }
        if (userInfo.getFansNum() != null)
            this.fansNum = userInfo.getFansNum();
        if (userInfo.getCollectNum() != null)
            this.collectNum = userInfo.getCollectNum();
        if (userInfo.getFollowNum() != null)
            this.followNum = userInfo.getFollowNum();
        if (userInfo.getRelation() != null)
            this.relation = userInfo.getRelation();
        if (userInfo.getLevel() != null)
            this.level = userInfo.getLevel();
        this.avatar = userInfo.getAvatar();
        this.displayName = userInfo.getDisplayName();
        this.levelName = userInfo.getLevelName();
        this.gender = userInfo.getGender();
        // Location is turned into an empty string when missing, while the other strings may stay
        // null.
        this.location = TextUtils.isEmpty(userInfo.getLocation()) ? "" : userInfo.getLocation();
        if (!TextUtils.isEmpty(this.avatar)) {
            this.avatarItem = new FileItem(itemType, 0, 2, this.key);
            this.avatarItem.isAvatar = true;
            // A string containing http anywhere is treated as a URL; anything else is kept
            // unchanged in gsonData.
            if (this.avatar.contains("http")) {
                this.avatarItem.url = this.avatar;
            } else {
                this.avatarItem.gsonData = this.avatar;
            }
        }
        // A relation of 1 or 2 counts as followed; any other value, including the default 0, does
        // not.
        this.isFollowed = (relation == 2 || relation == 1);
    }

    /**
     * Selection is taken from User alone here, so a true forced at construction does not outlive
     * an update, and location is left as it was.
     */
    public void update(User userInfo) {
        if (userInfo == null)
            return;
        this.logTrackInfo = userInfo.getLogTrackInfo();
        if (userInfo.getUid() != null)
            this.uid = userInfo.getUid();
        if (userInfo.getBabyType() != null)
            this.babyType = userInfo.getBabyType();
        if (userInfo.getBabyBirth() != null)
            this.babyBirth = userInfo.getBabyBirth();
        if (userInfo.getPostNum() != null)
            this.postNum = userInfo.getPostNum();
        if (userInfo.getFansNum() != null)
            this.fansNum = userInfo.getFansNum();
        if (userInfo.getCollectNum() != null)
            this.collectNum = userInfo.getCollectNum();
        if (userInfo.getSelected() != null) {
            this.isSelected = userInfo.getSelected();
        } else {
            this.isSelected = false;
        }
        if (userInfo.getFollowNum() != null)
            this.followNum = userInfo.getFollowNum();
        if (userInfo.getRelation() != null)
            this.relation = userInfo.getRelation();
        if (userInfo.getLevel() != null)
            this.level = userInfo.getLevel();
        this.displayName = userInfo.getDisplayName();
        this.levelName = userInfo.getLevelName();
        this.gender = userInfo.getGender();
        // The avatar FileItem is rebuilt only when a non-empty avatar differs from the current
        // one, so an unchanged avatar keeps its FileItem; an empty avatar in User leaves the old
        // one in place.
        if (!TextUtils.isEmpty(userInfo.getAvatar())) {
            if (!TextUtils.equals(this.avatar, userInfo.getAvatar())) {
                this.avatar = userInfo.getAvatar();
                this.avatarItem = new FileItem(itemType, 0, 2, this.key);
                this.avatarItem.isAvatar = true;
                if (this.avatar.contains("http")) {
                    this.avatarItem.url = this.avatar;
                } else {
                    this.avatarItem.gsonData = this.avatar;
                }
            }
        }
        this.isFollowed = (relation == 2 || relation == 1);
    }

    /**
     * The avatar item carries the list item's key, so a key change is passed on to it as well.
     */
    @Override
    public void updateKey(String key) {
        super.updateKey(key);
        if (avatarItem != null) {
            avatarItem.key = key;
        }
    }


}
