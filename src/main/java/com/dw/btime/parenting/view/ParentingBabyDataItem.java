/*
 * Builds a baby row item from ParentingBabyData: the completed task count, with null read as 0,
 * and from the nested BabyData the tracking info, birthday, bid, nickname and an avatar FileItem.
 * When BabyData is null, only completedCount is filled, and key and avatarItem stay unset.
 */
package com.dw.btime.parenting.view;

import android.text.TextUtils;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.parenting.ParentingBabyData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.Date;

public class ParentingBabyDataItem  extends BaseItem {
    public String avatar;
    public BabyData mBabyData;
    public String nickName;
    public Date birth;
    public int completedCount;
    public String logTrackInfo;
    public long bid;

    public ParentingBabyDataItem(int type, ParentingBabyData data) {
        super(type);
        if (data != null) {
            mBabyData = data.getBabyData();
            if(data.getCompletedCount() != null){
                completedCount = data.getCompletedCount();
            }else{
                completedCount = 0;
            }
            if (mBabyData != null) {
                logTrackInfo = mBabyData.getLogTrackInfo();
                birth = mBabyData.getBirthday();
                // A null BID becomes 0. The key is derived from the bid before the avatar FileItem
                // is built with it.
                bid = mBabyData.getBID() == null ? 0 : mBabyData.getBID();
                key = createKey(bid);
                nickName = mBabyData.getNickName();
                avatar = mBabyData.getAvatar();
                // An empty avatar falls back to the default avatar. If both are empty, no
                // avatarItem is made and the list shows its default image.
                if (TextUtils.isEmpty(avatar)) {
                    avatar = mBabyData.getDefAvatar();
                }
                if (!TextUtils.isEmpty(avatar)) {
                    avatarItem = new FileItem(type, 0, 2, key);
                    avatarItem.isAvatar = true;
                    // A value containing "http" is used as a URL; anything else is stored as
                    // gsonData.
                    if (avatar.contains("http")) {
                        avatarItem.url = avatar;
                    } else {
                        avatarItem.gsonData = avatar;
                    }
                }
            }
        }
    }
}
