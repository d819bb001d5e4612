/*
 * Models one student who has not yet received a notice or homework, including the ids and flags
 * that LitClassNoticeUnReceItemView uses to pick its remind widget and to report remind taps. One
 * constructor reads NoticeReceiveInfo, another reads HomeWorkReceiveInfo plus a deadline flag, and
 * update refreshes from NoticeReceiveInfo. A non-empty avatar is turned into a FileItem marked as
 * an avatar, with a url or gsonData depending on whether it contains "http".
 */
package com.dw.btime.litclass.view;

import android.text.TextUtils;

import com.dw.btime.dto.litclass.HomeWorkReceiveInfo;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

public class NoticeUnreceivedItem extends BaseItem {
    public long actId;
    public long cid;
    public long sid;
    public Student student;
    public String avatar;
    public String name;
    /**
     * The row view treats 1 as showing the remind button and 0 as the has-reminded label.
     */
    public int remindStatus;
    public boolean needShowRemind;
    public boolean isOverDeadline;

    /**
     * needShowRemind is stored before the null check, so it is kept even when receiveInfo is null.
     */
    public NoticeUnreceivedItem(int type, NoticeReceiveInfo receiveInfo, boolean needShowRemind) {
        super(type);
        this.needShowRemind = needShowRemind;
        if (receiveInfo != null) {
            if (receiveInfo.getCid() != null) {
                cid = receiveInfo.getCid();
            }
            if (receiveInfo.getActid() != null) {
                actId = receiveInfo.getActid();
            }
            if (receiveInfo.getSid() != null) {
                sid = receiveInfo.getSid();
            }
            // When the server sends no remind value, remindStatus stays 0, which the row view
            // shows as the has-reminded label if needShowRemind is set.
            if (receiveInfo.getRemind() != null) {
                remindStatus = receiveInfo.getRemind();
            }
            student = receiveInfo.getStudent();
            if (student != null) {
                avatar = student.getAvatar();
                name = student.getName();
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
     * Homework path: isOverDeadline only matters to the row view when remindStatus is 1, where it
     * swaps the button for the over-deadline label.
     */
    public NoticeUnreceivedItem(int type, HomeWorkReceiveInfo workReceiveInfo, boolean needShowRemind, boolean isOverDeadline) {
        super(type);
        this.needShowRemind = needShowRemind;
        this.isOverDeadline = isOverDeadline;
        if (workReceiveInfo != null) {
            if (workReceiveInfo.getCid() != null) {
                cid = workReceiveInfo.getCid();
            }
            if (workReceiveInfo.getActid() != null) {
                actId = workReceiveInfo.getActid();
            }
            if (workReceiveInfo.getSid() != null) {
                sid = workReceiveInfo.getSid();
            }
            if (workReceiveInfo.getRemind() != null) {
                remindStatus = workReceiveInfo.getRemind();
            }
            student = workReceiveInfo.getStudent();
            if (student != null) {
                avatar = student.getAvatar();
                name = student.getName();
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
     * Updates the ids and remind state, but needShowRemind and isOverDeadline keep their values
     * from construction.
     */
    public void update(NoticeReceiveInfo receiveInfo) {
        if (receiveInfo != null) {
            if (receiveInfo.getCid() != null) {
                cid = receiveInfo.getCid();
            }
            if (receiveInfo.getActid() != null) {
                actId = receiveInfo.getActid();
            }
            if (receiveInfo.getSid() != null) {
                sid = receiveInfo.getSid();
            }
            if (receiveInfo.getRemind() != null) {
                remindStatus = receiveInfo.getRemind();
            }
            student = receiveInfo.getStudent();
            // The new avatar is held in a local variable so it can be compared with the current
            // one before anything is replaced.
            String resAvatar = null;
            if (student != null) {
                resAvatar = student.getAvatar();
                name = student.getName();
            }
            // The FileItem is rebuilt only for a non-empty avatar that differs from the stored
            // one; an empty or equal avatar keeps both avatar and avatarItem as they were.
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
