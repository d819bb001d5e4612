/*
 * Models one student who has received a notice or submitted homework: sid, student, display title,
 * time, name and avatar. One constructor reads NoticeReceiveInfo, another reads
 * HomeWorkReceiveInfo plus a submit type, and update refreshes from NoticeReceiveInfo. A non-empty
 * avatar becomes a FileItem marked as an avatar, with a url for strings containing "http" and
 * gsonData otherwise.
 */
package com.dw.btime.litclass.view;

import android.text.TextUtils;

import com.dw.btime.dto.litclass.HomeWorkReceiveInfo;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.Date;

public class NoticeReceivedItem extends BaseItem{
    public long sid;
    public Student student;
    public int remarkState;
    public Date mTime;
    public String mTitle;
    public int submitType;
    public String name;
    public String avatar;
    /**
     * No code in this class assigns isActOwner.
     */
    public boolean isActOwner;

    /**
     * A null receiveInfo leaves every field at its default; sid stays 0 when the info has no sid.
     */
    public NoticeReceivedItem(int type, NoticeReceiveInfo receiveInfo) {
        super(type);
        if (receiveInfo != null) {
            if (receiveInfo.getSid() != null) {
                sid = receiveInfo.getSid();
            }
            student = receiveInfo.getStudent();

            mTitle = receiveInfo.getReceiverTitle();
            mTime = receiveInfo.getReceiveTime();

            // name and avatar come only from the nested student; without one, no avatarItem is
            // created.
            if (student != null) {
                name = student.getName();
                avatar = student.getAvatar();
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
     * Homework path: the title and time come from the submitter fields, and submitType is stored
     * even when workReceiveInfo is null.
     */
    public NoticeReceivedItem(int type, HomeWorkReceiveInfo workReceiveInfo, int submitType) {
        super(type);
        this.submitType = submitType;
        if (workReceiveInfo != null) {
            if (workReceiveInfo.getSid() != null) {
                sid = workReceiveInfo.getSid();
            }
            student = workReceiveInfo.getStudent();

            mTitle = workReceiveInfo.getSubmiterTitle();
            mTime = workReceiveInfo.getSubmitTime();
            // A null remark status is stored as 0.
            remarkState = workReceiveInfo.getRemarkStatus() == null ? 0 : workReceiveInfo.getRemarkStatus();

            if (student != null) {
                name = student.getName();
                avatar = student.getAvatar();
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
     * Refreshes only the notice fields; submitType and remarkState are not changed.
     */
    public void update(NoticeReceiveInfo receiveInfo) {
        if (receiveInfo != null) {
            if (receiveInfo.getSid() != null) {
                sid = receiveInfo.getSid();
            }
            student = receiveInfo.getStudent();
            mTitle = receiveInfo.getReceiverTitle();
            mTime = receiveInfo.getReceiveTime();

            // A null student leaves name and avatar at their old values, so the avatarItem below
            // may be rebuilt from the old avatar.
            if (student != null) {
                name = student.getName();
                avatar = student.getAvatar();
            }
            // Unlike NoticeDesItem.update, this creates a new FileItem whenever the avatar is
            // non-empty, even if it has not changed.
            if (!TextUtils.isEmpty(avatar)) {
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
