/*
 * Models one teacher row in a class list: ids, name, job, subject, rights, inviter, avatar, order,
 * visit data and times, plus a visible flag for the UI. The constructor fills the row and derives
 * its key from tid; update merges a newer record and updateAvatar changes only the picture. A null
 * boxed number keeps the current value, which is 0 on a new item, while strings and dates are
 * copied as they are.
 */
package com.dw.btime.litclass.view;

import android.text.TextUtils;

import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.Date;

public class TeacherItem extends BaseItem {
    public long tid;
    public long uid;
    public long cid;
    public String name;
    public String job;
    public String subject;
    public int right;
    public long inviter;
    public String avatar;
    public int classOrder;
    public int visitNum;
    public Date visitTime;
    public Date createTime;
    public Date updateTime;
    /**
     * Not set from the record; starts false.
     */
    public boolean visible;

    public TeacherItem(int style, Teacher teacher) {
        super(style);
        if (teacher != null) {
            if (teacher.getTid() != null)
                this.tid = teacher.getTid();
            // The key is built from tid before the avatar FileItem, which takes it; a null tid
            // gives a key made from 0.
            this.key = createKey(this.tid);
            if (teacher.getUid() != null)
                this.uid = teacher.getUid();
            if (teacher.getCid() != null)
                this.cid = teacher.getCid();
            this.name = teacher.getName();
            this.job = teacher.getJob();
            this.subject = teacher.getSubject();
            if (teacher.getRight() != null)
                this.right = teacher.getRight();
            if (teacher.getInviter() != null)
                this.inviter = teacher.getInviter();
            this.avatar = teacher.getAvatar();
            // A value containing "http" becomes the FileItem url; any other non-empty value goes
            // into gsonData.
            if (!TextUtils.isEmpty(this.avatar)) {
                this.avatarItem = new FileItem(style, 0, 2, key);
                this.avatarItem.isAvatar = true;
                if (this.avatar.contains("http"))
                    this.avatarItem.url = this.avatar;
                else
                    this.avatarItem.gsonData = this.avatar;
            }
            if (teacher.getClassOrder() != null)
                this.classOrder = teacher.getClassOrder();
            if (teacher.getVisitNum() != null)
                this.visitNum = teacher.getVisitNum();
            this.visitTime = teacher.getVisitTime();
            this.createTime = teacher.getCreateTime();
            this.updateTime = teacher.getUpdateTime();
        }
    }

    public void update(Teacher teacher) {
        if (teacher != null) {
            if (teacher.getTid() != null)
                this.tid = teacher.getTid();
            if (teacher.getUid() != null)
                this.uid = teacher.getUid();
            if (teacher.getCid() != null)
                this.cid = teacher.getCid();
            this.name = teacher.getName();
            this.job = teacher.getJob();
            this.subject = teacher.getSubject();
            if (teacher.getRight() != null)
                this.right = teacher.getRight();
            if (teacher.getInviter() != null)
                this.inviter = teacher.getInviter();
            String avatar = teacher.getAvatar();
            // Only a non-empty avatar that differs from the current one replaces the FileItem, now
            // built with the inherited itemType; an empty one keeps the old picture.
            if (!TextUtils.isEmpty(avatar) && !TextUtils.equals(avatar, this.avatar)) {
                this.avatar = avatar;
                this.avatarItem = new FileItem(itemType, 0, 2, key);
                this.avatarItem.isAvatar = true;
                if (this.avatar.contains("http"))
                    this.avatarItem.url = this.avatar;
                else
                    this.avatarItem.gsonData = this.avatar;
            }
            if (teacher.getClassOrder() != null)
                this.classOrder = teacher.getClassOrder();
            if (teacher.getVisitNum() != null)
                this.visitNum = teacher.getVisitNum();
            this.visitTime = teacher.getVisitTime();
            this.createTime = teacher.getCreateTime();
            this.updateTime = teacher.getUpdateTime();
        }
    }

    /**
     * Applies the same change rule as update to the avatar alone and reports nothing back.
     */
    public void updateAvatar(String avatar) {
        if (!TextUtils.isEmpty(avatar) && !TextUtils.equals(avatar, this.avatar)){
            this.avatar = avatar;
            this.avatarItem = new FileItem(itemType, 0, 2, key);
            this.avatarItem.isAvatar = true;
            if (this.avatar.contains("http"))
                this.avatarItem.url = this.avatar;
            else
                this.avatarItem.gsonData = this.avatar;
        }
    }
}
