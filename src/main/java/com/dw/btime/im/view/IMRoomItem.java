/*
 * Converts an IMRoom into a list row. update can be called again with fresh data; each time it
 * rebuilds the avatar FileItem, or clears it when the room has no avatar.
 */
package com.dw.btime.im.view;

import android.text.TextUtils;

import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

/**
 * List row for one chat room; the key follows the room id.
 */
public class IMRoomItem extends BaseItem {
    public long roomId;
    public String name;
    public String avatar;
    public String description;
    public String logTrackInfo;
    public boolean last;
    public boolean canAdd = false;

    public IMRoomItem(int itemType, IMRoom room) {
        super(itemType);
        update(room);
    }

    public void update(IMRoom room) {
        if (room == null) {
            return;
        }
        // A null room id becomes 0, and the key is rebuilt from it on every update.
        roomId = room.getRoomId() != null ? room.getRoomId() : 0;
        key = createKey(roomId);
        name = room.getName();
        description = room.getDescription();
        avatar = room.getAvatar();
        avatarItem = null;
        if (!TextUtils.isEmpty(avatar)) {
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            // A value containing "http" is loaded as a URL; any other non-empty value is stored in
            // gsonData.
            if (avatar.contains("http")) {
                avatarItem.url = avatar;
            } else {
                avatarItem.gsonData = avatar;
            }
        }
    }
}
