/*
 * Message row for a received praise on a class activity. It adds receiver type, owner and avatar
 * to what ClassDynamicActivityItem builds from the activity. The constructor takes the passed
 * avatar as it is, while update replaces it only when the new one is non-empty and different.
 * update(Activity) refreshes only the media items.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.text.TextUtils;

import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.module.qbb_fun.FileItem;

public class ClassDynamicPraiseReceiveItem extends ClassDynamicActivityItem{
    public int receiveType;
    public boolean needDiv = false;
    public String des;

    public ClassDynamicPraiseReceiveItem(Context context, UserMsg item, int type, int receiveType, long uid,
                                         String title, String avatar, Activity activity) {
        super(context, activity, item, type);
        this.ownId = uid;
        this.title = title;
        this.receiveType = receiveType;
        // The avatar is assigned even when empty, but avatarItem is built only for a non-empty
        // value.
        this.avatar = avatar;

        if(!TextUtils.isEmpty(this.avatar)) {
            this.avatar = avatar;

            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            if (this.avatar.contains("http")) {
                avatarItem.url = this.avatar;
            } else {
                avatarItem.gsonData = this.avatar;
            }
        }
    }

    public void update(Context context, UserMsg item, int receiveType, long uid,
                       String title, String avatar, Activity activity){
        super.update(context, item, activity);
        this.ownId = uid;
        this.title = title;
        this.receiveType = receiveType;

        if(!TextUtils.isEmpty(avatar) && !TextUtils.equals(this.avatar, avatar)) {
            this.avatar = avatar;

            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            if (this.avatar.contains("http")) {
                avatarItem.url = this.avatar;
            } else {
                avatarItem.gsonData = this.avatar;
            }
        }
    }

    /**
     * A null activity is ignored; otherwise the media items are rebuilt through
     * updateActivityItems.
     */
    public void update(Activity activity){
        if(activity != null){
            this.activity = activity;
            updateActivityItems();
        }
    }


}
