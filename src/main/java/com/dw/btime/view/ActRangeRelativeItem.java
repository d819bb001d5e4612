/*
 * Holds one relative's ids, title and avatar for a row of the view-range lists, with flags for the
 * row's selection, expansion and place. The constructor fills it through update, which can be
 * called again to refresh the same row from a newer Relative.
 */
package com.dw.btime.view;

import android.text.TextUtils;

import com.bravero.webser.baby.api.Relative;
import com.dw.btime.module.qbb_fun.FileItem;

/**
 * A relative row of the view-range lists: ids, title, avatar and the row's list state.
 */
public class ActRangeRelativeItem extends BaseItem {
    public long rid;
    public long uid;
    public String name;
    public boolean selected;
    public boolean lastSelected;
    public boolean expanded;
    public boolean first;
    public boolean bottom;
    public boolean isMan;
    public boolean isOwner;

    public ActRangeRelativeItem(int itemType, Relative relative) {
        super(itemType);
        update(relative);
    }

    public void update(Relative relative) {
        if (relative == null) {
            return;
        }
        // A null ID or UID is stored as 0.
        rid = relative.getID() != null ? relative.getID() : 0;
        uid = relative.getUID() != null ? relative.getUID() : 0;
        name = relative.getTitle();
        // Cleared first, so a relative whose avatar is now empty drops the old avatar.
        avatarItem = null;
        String avatar = relative.getAvatar();
        if (!TextUtils.isEmpty(avatar)) {
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            // Avatar text containing "http" is loaded as a url; any other text is kept as gson
            // data.
            if (avatar.contains("http")) {
                avatarItem.url = avatar;
            } else {
                avatarItem.gsonData = avatar;
            }
        }
    }
}
