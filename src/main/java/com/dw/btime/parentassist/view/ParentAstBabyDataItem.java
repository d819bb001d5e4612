/*
 * Builds a list item model from a ParentBabyData by copying the baby's nickname, birthday, id,
 * completed task count and tracking info. It also prepares an avatar FileItem for image loading. A
 * null wrapper or null inner BabyData leaves the defaults (0 and null) in place, and then no key
 * or avatar item is set.
 */
package com.dw.btime.parentassist.view;

import android.text.TextUtils;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.parentassist.ParentBabyData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.Date;

public class ParentAstBabyDataItem extends BaseItem {
    public BabyData mBabyData;

    public String logTrackInfo;
    public String nickName;//宝宝昵称
    public Date birth;//宝宝的出生日期
    public long bid;//宝宝的id
    public int completedCount;//宝宝已完成任务数

    public ParentAstBabyDataItem(int type, ParentBabyData babyData) {
        super(type);
        if (babyData != null) {
            mBabyData = babyData.getBabyData();
            // The boxed count is copied only when present; null leaves completedCount at 0.
            if (babyData.getCompletedCount() != null) {
                completedCount = babyData.getCompletedCount();
            }
            if (mBabyData != null) {
                logTrackInfo = mBabyData.getLogTrackInfo();
                birth = mBabyData.getBirthday();
                // A null BID becomes 0 before the item key is derived from it.
                bid = mBabyData.getBID() == null ? 0 : mBabyData.getBID();
                key = createKey(bid);
                nickName = mBabyData.getNickName();
                String avatarFilePath = mBabyData.getAvatar();
                // Falls back to the default avatar when the baby's own avatar is empty. If both
                // are empty, no avatarItem is created.
                if (TextUtils.isEmpty(avatarFilePath)) {
                    avatarFilePath = mBabyData.getDefAvatar();
                }
                if (!TextUtils.isEmpty(avatarFilePath)) {
                    avatarItem = new FileItem(type, 0, 2, key);
                    avatarItem.isAvatar = true;

                    // A value containing "http" is stored as a URL; anything else is stored in
                    // gsonData instead.
                    if (avatarFilePath.contains("http")) {
                        avatarItem.url = avatarFilePath;
                    } else {
                        avatarItem.gsonData = avatarFilePath;
                    }
                }
            }
        }
    }
}
