/*
 * Turns a class-parent record into a list row model, copying its ids, relationship, names, rights,
 * inviter, order and visit data into public fields. The constructor fills the row once, update
 * merges a later record into the same row, and updateAvatar swaps only the picture. All three
 * share one avatar rule: a non-empty string becomes a FileItem marked as an avatar, read as a URL
 * when it contains "http" and kept as gsonData otherwise. A null boxed number keeps the field's
 * current value, which is 0 on a new item.
 */
package com.dw.btime.litclass.view;

import android.text.TextUtils;

import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.Date;

public class ParentItem  extends BaseItem {
    public long pid;
    public long sid;
    public long cid;
    public long uid;
    public int relationShip;
    public String rsName;
    public String nickName;
    public int right;
    public long inviter;
    public String avatar;
    public int classOrder;
    public int visitNum;
    public Date visitTime;

    public ParentItem(int style, Parent parent) {
        super(style);
        if(parent != null) {
            if(parent.getPid() != null)
                this.pid = parent.getPid();
            // The key is built from pid before the avatar block because the avatar FileItem is
            // created with this key; a null pid gives a key made from 0.
            this.key = createKey(this.pid);
            if(parent.getSid() != null)
                this.sid = parent.getSid();
            if(parent.getCid() != null)
                this.cid = parent.getCid();
            if(parent.getUid() != null)
                this.uid = parent.getUid();
            if(parent.getRelationShip() != null)
                this.relationShip = parent.getRelationShip();
            // Unlike the numeric fields, strings and dates are copied as they are, so a null name
            // in the record clears the stored one.
            this.rsName = parent.getRsName();
            this.nickName = parent.getNickName();
            if(parent.getRight() != null)
                this.right = parent.getRight();
            if(parent.getInviter() != null)
                this.inviter = parent.getInviter();
            this.avatar = parent.getAvatar();
            // With an empty avatar no FileItem is created here and avatarItem keeps its inherited
            // value.
            if(!TextUtils.isEmpty(this.avatar)){
                this.avatarItem = new FileItem(style, 0, 2, key);
                this.avatarItem.isAvatar = true;
                if(this.avatar.contains("http"))
                    this.avatarItem.url = this.avatar;
                else
                    this.avatarItem.gsonData = this.avatar;
            }
            if(parent.getClassOrder() != null)
                this.classOrder = parent.getClassOrder();
            if(parent.getVisitNum() != null)
                this.visitNum = parent.getVisitNum();
            this.visitTime = parent.getVisitTime();
        }
    }

    public void update(Parent parent){
        if(parent != null){
            if(parent.getPid() != null)
                this.pid = parent.getPid();
            if(parent.getSid() != null)
                this.sid = parent.getSid();
            if(parent.getCid() != null)
                this.cid = parent.getCid();
            if(parent.getUid() != null)
                this.uid = parent.getUid();
            if(parent.getRelationShip() != null)
                this.relationShip = parent.getRelationShip();
            this.rsName = parent.getRsName();
            this.nickName = parent.getNickName();
            if(parent.getRight() != null)
                this.right = parent.getRight();
            if(parent.getInviter() != null)
                this.inviter = parent.getInviter();
            String avatar = parent.getAvatar();
            // An empty or unchanged avatar leaves both avatar and avatarItem as they were, so
            // repeating the same update builds no new FileItem; a new non-empty string builds one
            // with the inherited itemType.
            if(!TextUtils.isEmpty(avatar) && !TextUtils.equals(avatar, this.avatar)){
                this.avatar = avatar;
                this.avatarItem = new FileItem(itemType, 0, 2, key);
                this.avatarItem.isAvatar = true;
                if(this.avatar.contains("http"))
                    this.avatarItem.url = this.avatar;
                else
                    this.avatarItem.gsonData = this.avatar;
            }
            if(parent.getClassOrder() != null)
                this.classOrder = parent.getClassOrder();
            if(parent.getVisitNum() != null)
                this.visitNum = parent.getVisitNum();
            this.visitTime = parent.getVisitTime();
        }
    }

    /**
     * Returns true only when the picture was replaced: with avatar "a", passing "b" gives true,
     * while "b" again or an empty string gives false and changes nothing.
     */
    public boolean updateAvatar(String avatar) {
        if(!TextUtils.isEmpty(avatar) && !TextUtils.equals(avatar, this.avatar)){
            this.avatar = avatar;
            this.avatarItem = new FileItem(itemType, 0, 2, key);
            this.avatarItem.isAvatar = true;
            if(this.avatar.contains("http"))
                this.avatarItem.url = this.avatar;
            else
                this.avatarItem.gsonData = this.avatar;
            return true;
        }
        return false;
    }
}
