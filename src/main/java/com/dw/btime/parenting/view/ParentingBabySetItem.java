/*
 * Builds a baby row item from BabyData. It maps a missing id to 0 and a missing nickname to "",
 * keys the item by bid, and creates an avatar file item when the baby has any avatar string.
 */
package com.dw.btime.parenting.view;

import android.text.TextUtils;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.Date;

public class ParentingBabySetItem extends BaseItem {
    public Date birthDay;
    public String nickName;
    public long bid;
    public boolean isSelected;

    public ParentingBabySetItem(int type, BabyData data, boolean isSelected) {
        super(type);
        if (data != null) {
            this.bid = data.getBID() == null ? 0 : data.getBID();
            this.birthDay = data.getBirthday();
            this.key = createKey(bid);
            this.nickName = data.getNickName() == null ? "" : data.getNickName();
            // The baby's own avatar is used first and the default avatar second. If both are
            // empty, avatarItem is not created. Strings containing "http" go to url, and any other
            // string is stored as gsonData.
            String avatar = data.getAvatar();
            if (TextUtils.isEmpty(avatar)) {
                avatar = data.getDefAvatar();
            }
            if (!TextUtils.isEmpty(avatar)) {
                this.avatarItem = new FileItem(type, 0, 2, key);
                avatarItem.isAvatar = true;
                if (avatar.contains("http")) {
                    avatarItem.url = avatar;
                } else {
                    avatarItem.gsonData = avatar;
                }
            }

            // isSelected is set only inside the data check. Null data leaves every field at its
            // default, including isSelected as false.
            this.isSelected = isSelected;
        }
    }
}
