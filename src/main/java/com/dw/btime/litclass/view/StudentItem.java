/*
 * Models one student row in a class list: ids, secret, name, birthday, gender, parents JSON and
 * count, avatar and times, plus selected and open flags for the UI. The constructor fills the row
 * and derives its key from the student id; update merges a newer record for the same student;
 * updateDiffStu reuses the row for a record that may belong to another student. Non-empty avatars
 * become an avatar FileItem, treated as a URL if they contain "http" and as gsonData otherwise.
 */
package com.dw.btime.litclass.view;

import android.text.TextUtils;

import com.dw.btime.dto.litclass.Student;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.Date;

public class StudentItem  extends BaseItem {
    public long sid;
    public long cid;
    public String secret;
    public String name;
    public Date birthday;
    public String gender;
    public String avatar;
    public String parentsJson;
    public int parentNum;
    public Date createTime;
    public Date updateTime;
    /**
     * Neither open nor selected is filled from the record; both start false.
     */
    public boolean open;
    public boolean selected;

    public StudentItem(int style, Student student) {
        super(style);
        if(student != null) {
            if(student.getSid() != null)
                this.sid = student.getSid();
            // The key is taken from sid before the avatar block, because the FileItem is built
            // with it.
            this.key = createKey(this.sid);
            if(student.getCid() != null)
                this.cid = student.getCid();
            this.secret = student.getSecret();
            this.name = student.getName();
            this.birthday = student.getBirthday();
            this.gender = student.getGender();
            this.parentsJson = student.getParentsJson();
            if(student.getParentNum() != null)
                this.parentNum = student.getParentNum();
            this.avatar = student.getAvatar();
            if(!TextUtils.isEmpty(this.avatar)){
                this.avatarItem = new FileItem(style, 0, 2, key);
                this.avatarItem.isAvatar = true;
                if(this.avatar.contains("http"))
                    this.avatarItem.url = this.avatar;
                else
                    this.avatarItem.gsonData = this.avatar;
            }
            this.createTime = student.getCreateTime();
            this.updateTime = student.getUpdateTime();
        }
    }

    public void update(Student student){
        if(student != null){
            if(student.getSid() != null)
                this.sid = student.getSid();
            if(student.getCid() != null)
                this.cid = student.getCid();
            // Strings and dates are copied even when null, while null numbers keep the current
            // value.
            this.secret = student.getSecret();
            this.name = student.getName();
            this.birthday = student.getBirthday();
            this.gender = student.getGender();
            this.parentsJson = student.getParentsJson();
            if(student.getParentNum() != null)
                this.parentNum = student.getParentNum();
            String avatar = student.getAvatar();
            // The avatar is replaced only when non-empty and different, so an update without an
            // avatar keeps the old picture.
            if (!TextUtils.isEmpty(avatar) && !TextUtils.equals(avatar, this.avatar)) {
                this.avatar = avatar;
                this.avatarItem = new FileItem(itemType, 0, 2, key);
                this.avatarItem.isAvatar = true;
                if (this.avatar.contains("http"))
                    this.avatarItem.url = this.avatar;
                else
                    this.avatarItem.gsonData = this.avatar;
            }

            this.createTime = student.getCreateTime();
            this.updateTime = student.getUpdateTime();
        }
    }

    /***
     * 根据不同的学生设置数据
     * @param student
     */
    public void updateDiffStu(Student student){
        if(student != null){
            // The incoming id is held in a local because it must be compared with the current sid
            // before the field is overwritten at the end.
            long sid = 0;
            if(student.getSid() != null)
                sid = student.getSid();
            if(student.getCid() != null)
                this.cid = student.getCid();
            this.secret = student.getSecret();
            this.name = student.getName();
            this.birthday = student.getBirthday();
            this.gender = student.getGender();
            this.parentsJson = student.getParentsJson();
            if(student.getParentNum() != null)
                this.parentNum = student.getParentNum();
            // For the same student the picture changes only on a new non-empty avatar, as in
            // update.
            if(sid == this.sid){
                String avatar = student.getAvatar();
                if (!TextUtils.isEmpty(avatar) && !TextUtils.equals(avatar, this.avatar)) {
                    this.avatar = avatar;
                    this.avatarItem = new FileItem(itemType, 0, 2, key);
                    this.avatarItem.isAvatar = true;
                    if (this.avatar.contains("http"))
                        this.avatarItem.url = this.avatar;
                    else
                        this.avatarItem.gsonData = this.avatar;
                }
            }else{
                // For a different student the avatar is always taken from the record, and an empty
                // one drops the FileItem so the previous student's picture is not kept. Example:
                // current sid 5, record sid 9 with no avatar, gives avatar null, avatarItem null
                // and sid 9.
                this.avatar = student.getAvatar();
                if(!TextUtils.isEmpty(this.avatar)){
                    this.avatarItem = new FileItem(itemType, 0, 2, key);
                    this.avatarItem.isAvatar = true;
                    if(this.avatar.contains("http"))
                        this.avatarItem.url = this.avatar;
                    else
                        this.avatarItem.gsonData = this.avatar;
                }else{
                    this.avatarItem = null;
                }
            }
            // A null incoming id leaves the local at 0, so sid becomes 0 here.
            this.sid = sid;
            this.createTime = student.getCreateTime();
            this.updateTime = student.getUpdateTime();
        }
    }
}
