/*
 * Holds the profile fields shown beside a library comment or reply, built either from a UserData
 * or from a community User, and owns one avatar FileItem. Both constructors key the row with
 * createKey(uid) and create the avatar item only for a non-empty avatar string. Both update
 * methods rebuild or clear that item only when the avatar string changed. updateKey rewrites the
 * avatar item's key so that it follows the parent row.
 */
package com.dw.btime.treasury.view;

import android.text.TextUtils;

import com.dw.btime.dto.community.User;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.Date;

public class LibUserItem extends BaseItem {
    public long uid;
    public String screenName;
    public String avatar;
    public Date babyBirth;
    public int babyType;
    public String local;
    public String gender;
    /**
     * Only the User constructor and update(User) fill this. The UserData path leaves it at 0 or at
     * its previous value.
     */
    public long level;
    /**
     * screenName comes from getScreenName here, while the User path uses getDisplayName. A null
     * UID leaves uid at 0 and the key at createKey(0).
     */
    public LibUserItem(int itype, UserData userData) {
        super(itype);
        if (userData != null) {
            if (userData.getUID() != null) {
                uid = userData.getUID();
            }
            key = createKey(uid);
            if (userData.getBabyBirthday() != null) {
                babyBirth = userData.getBabyBirthday();
            }
            if (userData.getBabyType() != null) {
                babyType = userData.getBabyType();
            }
            screenName = userData.getScreenName();
            local = userData.getLocation();
            gender = userData.getGender();
            avatar = userData.getAvatar();
            // A string containing "http" becomes the avatar URL. Any other non-empty string is
            // passed on as gsonData.
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(itype, 0, 2, key);
                avatarItem.isAvatar = true;
                if (avatar.contains("http")) {
                    avatarItem.url = avatar;
                } else {
                    avatarItem.gsonData = avatar;
                }
            }
        }
    }

    /**
     * Copies the profile in place without recomputing the key. The avatar item is replaced only
     * when the avatar string differs, and it is built with the current key, so a key pushed in by
     * updateKey carries over. An avatar that becomes empty sets avatarItem to null, and an
     * unchanged avatar keeps the same FileItem object.
     */
    public void update(UserData userData) {
        if (userData != null) {
            if (userData.getUID() != null) {
                uid = userData.getUID();
            }
            if (userData.getBabyBirthday() != null) {
                babyBirth = userData.getBabyBirthday();
            }
            if (userData.getBabyType() != null) {
                babyType = userData.getBabyType();
            }
            screenName = userData.getScreenName();
            local = userData.getLocation();
            gender = userData.getGender();
            if (!TextUtils.equals(avatar, userData.getAvatar())) {
                avatar = userData.getAvatar();
                if (!TextUtils.isEmpty(avatar)) {
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    avatarItem.isAvatar = true;
                    if (avatar.contains("http")) {
                        avatarItem.url = avatar;
                    } else {
                        avatarItem.gsonData = avatar;
                    }
                } else {
                    avatarItem = null;
                }
            }
        }
    }

    public LibUserItem(int itype, User user) {
        super(itype);
        if (user != null) {
            if (user.getUid() != null) {
                uid = user.getUid();
            }
            key = createKey(uid);
            if (user.getBabyBirth() != null) {
                babyBirth = user.getBabyBirth();
            }
            if (user.getBabyType() != null) {
                babyType = user.getBabyType();
            }
            if (user.getLevel() != null) {
                level = user.getLevel();
            }
            screenName = user.getDisplayName();
            local = user.getLocation();
            gender = user.getGender();
            avatar = user.getAvatar();
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(itype, 0, 2, key);
                avatarItem.isAvatar = true;
                if (avatar.contains("http")) {
                    avatarItem.url = avatar;
                } else {
                    avatarItem.gsonData = avatar;
                }
            }
        }
    }

    /**
     * Works like update(UserData) but reads from the User type, and it also refreshes level.
     */
    public void update(User user) {
        if (user != null) {
            if (user.getUid() != null) {
                uid = user.getUid();
            }
            if (user.getBabyBirth() != null) {
                babyBirth = user.getBabyBirth();
            }
            if (user.getBabyType() != null) {
                babyType = user.getBabyType();
            }
            if (user.getLevel() != null) {
                level = user.getLevel();
            }
            screenName = user.getDisplayName();
            local = user.getLocation();
            gender = user.getGender();
            if (!TextUtils.equals(avatar, user.getAvatar())) {
                avatar = user.getAvatar();
                if (!TextUtils.isEmpty(avatar)) {
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    avatarItem.isAvatar = true;
                    if (avatar.contains("http")) {
                        avatarItem.url = avatar;
                    } else {
                        avatarItem.gsonData = avatar;
                    }
                } else {
                    avatarItem = null;
                }
            }
        }
    }
    /**
     * A null avatarItem is skipped, so for a user without an avatar only the row's own key
     * changes.
     */
    @Override
    public void updateKey(String key) {
        super.updateKey(key);
        if (avatarItem != null) {
            avatarItem.key = key;
        }
    }
}
