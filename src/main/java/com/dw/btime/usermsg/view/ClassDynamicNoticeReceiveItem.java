/*
 * Message row for a received class notice. It takes an Activity, derives actType and des from the
 * activity's items, and then lets the base class build the media and avatar items. The constructor
 * and update both derive actType before the base build or refresh, because the base skips file
 * items while actType is unknown. An avatar passed in explicitly then overrides the one found in
 * user data.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.text.TextUtils;

import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.Utils;

import java.util.List;

public class ClassDynamicNoticeReceiveItem extends ClassDynamicListBaseItem{
    public int receiveType;
    public boolean needDiv = false;
    public String des;
    public ClassDynamicNoticeReceiveItem(UserMsg item, int type, int receiveType, long uid,
                                         String title, String avatar, Activity activity, Context context) {
        super(item, type);
        this.activity = activity;
        this.receiveType = receiveType;
        if(this.activity.getCid() != null){
            cid = this.activity.getCid();
        }
        if(this.activity.getActid() != null){
            actId = this.activity.getActid();
        }
        this.ownId = uid;
        this.title = title;
        updateAvatar();
        setBaseData();

        // The passed avatar wins over the user-data avatar only when it is non-empty and
        // different, so an equal avatarItem is not rebuilt.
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
     * Private, so the base class's own updateAvatar is not replaced; this one fills only des and
     * actType. The type is picked by priority 4, then 1, then 2, then 0; an activity with both
     * type 0 and type 2 items gets actType 2. If none match, actType keeps its previous value.
     */
    private void updateAvatar(){
        if(activity != null){
            des = activity.getDes();

            // derive the activity type from the item types present
            List<ActivityItem> alist = activity.getItemList();
            boolean hasAudio = Utils.getLitActiItem(alist, 2) != null;
            boolean hasType1 = Utils.getLitActiItem(alist, 1) != null;
            boolean hasType0 = Utils.getLitActiItem(alist, 0) != null;

            if (Utils.getLitActiItem(alist, 4) != null) {
                actType = 4;
            } else if (hasType1) {
                actType = 1;
            } else if (hasAudio) {
                actType = 2;
            } else if (hasType0) {
                actType = 0;
            }
        }
    }

    public void update(UserMsg item, int receiveType, long uid,
                       String title, String avatar, Activity activity, Context context){
        this.activity = activity;
        this.receiveType = receiveType;
        if(this.activity.getCid() != null){
            cid = this.activity.getCid();
        }
        if(this.activity.getActid() != null){
            actId = this.activity.getActid();
        }
        this.ownId = uid;

        this.title = title;
        updateAvatar();
        // updateBaseData refreshes the message fields and then rebuilds the media items with cache
        // reuse, using the actType just derived.
        updateBaseData(item);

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
     * Swaps in the new activity and recomputes actType, des and the media items; a null activity
     * leaves everything as it is.
     */
    public void update(Activity activity){
        if(activity != null){
            this.activity = activity;
            updateAvatar();
            updateActivityItems();
        }
    }

}
