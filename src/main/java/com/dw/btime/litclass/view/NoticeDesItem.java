/*
 * Holds the header data for a notice, a homework, or a submitted homework: the owner, the times,
 * the description and the owner's avatar. One constructor reads a LitActivityItem, another reads
 * HomeWorkSubmitData, and update refreshes an existing item from a new LitActivityItem. In every
 * path, a non-empty avatar string becomes a FileItem marked as an avatar, holding either a url (if
 * the string contains "http") or raw gsonData.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

public class NoticeDesItem extends BaseItem{
    public String ownerName;
    public long createTime;
    public long endTime;
    public String des;
    public long time;
    public boolean isHomework;
    public String avatar;
    /**
     * True only for activities that carry homework data.
     */
    public boolean needEndTime;

    /**
     * A null activityItem leaves every field at its default, and avatarItem is not created.
     */
    public NoticeDesItem(int type, LitActivityItem activityItem) {
        super(type);
        if (activityItem != null) {
            this.ownerName = activityItem.ownerName;
            this.time = activityItem.actTime;
            this.createTime = activityItem.createTime;
            this.endTime = activityItem.endTime;

            if (!TextUtils.isEmpty(activityItem.des)) {
                this.des = activityItem.des.toString();
            }
            // Homework activities take the homework owner's avatar, and all others take the notice
            // owner's avatar.
            if (activityItem.homeWorkData != null) {
                needEndTime = true;
                if (!TextUtils.isEmpty(activityItem.workOwnerAvatar)) {
                    avatar = activityItem.workOwnerAvatar;
                }
            } else {
                needEndTime = false;
                if (!TextUtils.isEmpty(activityItem.notiOwnerAvatar)) {
                    avatar = activityItem.notiOwnerAvatar;
                }
            }
            // For example, a value containing "http" is stored as avatarItem.url; any other
            // non-empty string goes into gsonData.
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(type, 0, 2, key);
                avatarItem.isAvatar = true;
                if (avatar.contains("http")) {
                    avatarItem.url = avatar;
                } else {
                    avatarItem.gsonData = avatar;
                }
            }
        }
    }

    public NoticeDesItem(Context context, int type, HomeWorkSubmitData homeWorkSubmitData) {
        super(type);
        // isHomework is set even when homeWorkSubmitData is null.
        isHomework = true;
        if (homeWorkSubmitData != null) {
            // When the owner is the current user, ownerName becomes the localized "me" string
            // instead of the server's name.
            if (homeWorkSubmitData.getOwner() != null && homeWorkSubmitData.getOwner()
                    .longValue() == BTEngine.singleton().getUserMgr().getUID()) {
                this.ownerName = context.getResources().getString(R.string.me);
            } else if (!TextUtils.isEmpty(homeWorkSubmitData.getOwnerName())) {
                this.ownerName = homeWorkSubmitData.getOwnerName();
            }
            // createTime is taken from the update time, and time from the create time; endTime is
            // never set on this path.
            if (homeWorkSubmitData.getUpdateTime() != null) {
                this.createTime = homeWorkSubmitData.getUpdateTime().getTime();
            }
            if (homeWorkSubmitData.getCreateTime() != null) {
                this.time = homeWorkSubmitData.getCreateTime().getTime();
            }
            if (!TextUtils.isEmpty(homeWorkSubmitData.getDes())) {
                this.des = homeWorkSubmitData.getDes();
            }
            if (!TextUtils.isEmpty(homeWorkSubmitData.getOwnerAvatar())) {
                avatar = homeWorkSubmitData.getOwnerAvatar();
            }
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(type, 0, 2, key);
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
     * Refreshes the fields in place; des is only overwritten when the new one is non-empty, and
     * needEndTime keeps the value from construction.
     */
    public void update(LitActivityItem activityItem) {
        if (activityItem != null) {
            this.ownerName = activityItem.ownerName;
            this.time = activityItem.actTime;
            this.createTime = activityItem.createTime;
            this.endTime = activityItem.endTime;

            if (!TextUtils.isEmpty(activityItem.des)) {
                this.des = activityItem.des.toString();
            }
            String resAvatar = null;
            if (activityItem.homeWorkData != null) {
                if (!TextUtils.isEmpty(activityItem.workOwnerAvatar)) {
                    resAvatar = activityItem.workOwnerAvatar;
                }
            } else {
                if (!TextUtils.isEmpty(activityItem.notiOwnerAvatar)) {
                    resAvatar = activityItem.notiOwnerAvatar;
                }
            }
            // The avatar FileItem is rebuilt only when a non-empty avatar differs from the current
            // one, so an unchanged avatar keeps its existing FileItem. The new FileItem uses the
            // inherited itemType.
            if (!TextUtils.isEmpty(resAvatar) && !TextUtils.equals(resAvatar, avatar)) {
                avatar = resAvatar;
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                if (avatar.contains("http")) {
                    avatarItem.url = avatar;
                } else {
                    avatarItem.gsonData = avatar;
                }
            }
        }
    }
}
