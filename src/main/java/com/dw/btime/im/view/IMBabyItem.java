/*
 * Builds a baby entry from BabyData. The constructor sets the id and key once. update refreshes
 * the name and avatar, and it rebuilds the avatar FileItem only when the avatar string changes or
 * none exists yet.
 */
package com.dw.btime.im.view;

import android.text.TextUtils;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

/**
 * One baby: a header row in the relatives list or a cell of the user-detail baby grid.
 */
public class IMBabyItem extends BaseItem {
    public long bid;
    public String nickName;
    public String avatar;
    public int relativeNum;
    public boolean expanded;

    public IMBabyItem(int itemType, BabyData baby) {
        super(itemType);
        if (baby != null) {
            // A null BID becomes 0 before the key is made from it.
            bid = baby.getBID() == null ? 0 : baby.getBID();
            key = createKey(bid);
            update(baby);
        }
    }

    public void update(BabyData baby) {
        if (baby == null) {
            return;
        }
        nickName = baby.getNickName();
        String newAvatar = baby.getAvatar();
        if (TextUtils.isEmpty(newAvatar)) {
            avatar = newAvatar;
            avatarItem = null;
        } else if (!TextUtils.equals(avatar, newAvatar) || avatarItem == null) {
            avatar = newAvatar;
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            // A value containing "http" is used as a URL; any other non-empty value is stored in
            // gsonData instead.
            if (avatar.contains("http")) {
                avatarItem.url = avatar;
            } else {
                avatarItem.gsonData = avatar;
            }
        }
    }
}
