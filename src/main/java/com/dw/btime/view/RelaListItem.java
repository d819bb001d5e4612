/*
 * Models relative list rows. RelaListRelItem copies a Relative's ids and picks an avatar, building
 * a FileItem for it when one exists. RelaListNullItem only holds two optional Relative references.
 */
package com.dw.btime.view;

import android.text.TextUtils;

import com.bravero.webser.baby.api.Relative;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;

public class RelaListItem {
    public static class RelaListRelItem extends BaseItem {
        public Relative relative;
        public String avatar;
        public long uid;
        public int state;
        public long relativeId;
        public boolean transfer;
        public boolean isSelected;

        public RelaListRelItem(int type, Relative relative) {
            super(type);
            transfer = false;
            isSelected = false;
            if (relative != null) {
                this.relative = relative;
                if (relative.getUID() != null) {
                    uid = relative.getUID();
                }
                // A relative without a UID leaves uid at 0, so the key is built from 0.
                key = createKey(uid);
                //将头像设置成用户最新资料
                if (uid == BTEngine.singleton().getUserMgr().getUID()) {
                    UserData userData = BTEngine.singleton().getUserMgr().getMyUserData();
                    if (userData != null) {
                        avatar = userData.getAvatar();
                    }
                } else {
                    avatar = relative.getAvatar();
                }
                if (!TextUtils.isEmpty(avatar)) {
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    avatarItem.isAvatar = true;
                    // An avatar string containing "http" is treated as a URL; any other non-empty
                    // value is stored as gsonData.
                    if (avatar.contains("http")) {
                        avatarItem.url = avatar;
                    } else {
                        avatarItem.gsonData = avatar;
                    }
                }

                if (relative.getID() != null) {
                    relativeId = relative.getID();
                }
            }
        }
    }

    public static class RelaListNullItem extends BaseItem {
        public Relative relative1;
        public Relative relative2;

        public RelaListNullItem(int type) {
            super(type);
        }
    }
}
