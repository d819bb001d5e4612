/*
 * Builds a display model for one homework remark: who wrote it, their avatar, the rating and its
 * description, the text and its times. Everything is read once in the constructor, with missing
 * values left null or 0.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.Date;

public class RemarkInfoItem extends BaseItem {
    public String ownerName;
    public int rate;
    public String rateDes;
    public String content;
    public String avatar;
    public Date createTime;
    public Date updateTime;

    public RemarkInfoItem(Context context, int style, HomeWorkRemarkData data) {
        super(style);
        if(data != null) {
            // When the owner equals the current user's UID from BTEngine's user manager, the name
            // becomes the localized "me" string; otherwise the owner's name is used only if
            // non-empty, so ownerName may stay null.
            if(data.getOwner() != null && data.getOwner().longValue() == BTEngine.singleton().getUserMgr().getUID()){
                this.ownerName = context.getResources().getString(R.string.me);
            }else if(!TextUtils.isEmpty(data.getOwnerName())){
                this.ownerName = data.getOwnerName();
            }
            if(!TextUtils.isEmpty(data.getOwnerAvatar())){
                this.avatar = data.getOwnerAvatar();
            }
            // A non-empty avatar becomes a FileItem read as a URL when it contains "http" and as
            // gsonData otherwise; key is passed as inherited from BaseItem.
            if(!TextUtils.isEmpty(this.avatar)){
                this.avatarItem = new FileItem(style, 0, 2, key);
                this.avatarItem.isAvatar = true;
                if(this.avatar.contains("http"))
                    this.avatarItem.url = this.avatar;
                else
                    this.avatarItem.gsonData = this.avatar;
            }
            if(!TextUtils.isEmpty(this.avatar)){
                this.avatarItem = new FileItem(style, 0, 2, key);
                this.avatarItem.isAvatar = true;
                if(this.avatar.contains("http"))
                    this.avatarItem.url = this.avatar;
                else
                    this.avatarItem.gsonData = this.avatar;
            }
            // A null rate becomes 0; rateDes and content below stay null when empty.
            this.rate = data.getRate() != null ? data.getRate() : 0;
            if(!TextUtils.isEmpty(data.getRateDes())){
                rateDes = data.getRateDes();
            }
            if(!TextUtils.isEmpty(data.getContent())){
                content = data.getContent();
            }
            this.createTime = data.getCreateTime();
            this.updateTime = data.getUpdateTime();
        }
    }
}
