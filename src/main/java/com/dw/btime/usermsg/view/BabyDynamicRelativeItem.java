/*
 * Builds and refreshes the list item for a relative's bind message from a Relative. Relative
 * fields are applied first because the base avatar lookup reads ownId, and the relative's own
 * avatar is applied last so it overrides the looked-up one when it differs.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.text.TextUtils;

import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.R;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;

/**
 * Item for a relative bound to a baby. ownerName is the relative's title, title the bind text
 * with the baby's nickname, and the relative's own avatar replaces the looked-up one.
 */
public class BabyDynamicRelativeItem extends BabyDynamicListBaseItem {
    public Relative relative;

    public BabyDynamicRelativeItem(Context context, UserMsg msg, Relative relative, int type) {
        super(msg, type);
        // Must precede setBaseData: setAvatar there looks up the avatar by the ownId set here.
        setRelative(context, relative);
        setBaseData();
        setRelativeAvatar();
    }

    public void update(Context context, UserMsg msg, Relative relative) {
        setRelative(context, relative);
        updateBaseData(msg);
        setRelativeAvatar();
    }

    private void setRelative(Context context, Relative relative) {
        if (relative == null) {
            return;
        }
        this.relative = relative;
        if (relative.getBID() != null) {
            bid = relative.getBID();
        }
        if (relative.getUID() != null) {
            ownId = relative.getUID();
        }
        ownerName = relative.getTitle();
        // bid comes from this relative or keeps its earlier value; if the baby is not found, title
        // keeps its earlier value too.
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(bid);
        if (baby != null) {
            title = context.getResources().getString(R.string.str_baby_dynamic_relative_bind, baby.getNickName());
        }
    }

    private void setRelativeAvatar() {
        // An empty or unchanged relative avatar leaves avatar and avatarItem alone, so refreshes
        // do not rebuild the item needlessly.
        if (relative != null && !TextUtils.isEmpty(relative.getAvatar())
                && !TextUtils.equals(avatar, relative.getAvatar())) {
            avatar = relative.getAvatar();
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
