/*
 * Wraps one relative for the import list and, only when the avatar string is non-empty, builds an
 * avatar FileItem from it; relativeInfo must not be null.
 */
package com.dw.btime.view;

import android.text.TextUtils;

import com.dw.btime.dto.baby.RelativeInfo;
import com.dw.btime.module.qbb_fun.FileItem;

public class CopyRelativeItem extends BaseItem{

    public RelativeInfo relativeInfo;
    public boolean isSelected;

    public CopyRelativeItem(RelativeInfo info) {
        super(0);
        relativeInfo = info;
        String avatarUrl = relativeInfo.getAvatar();
        if (!TextUtils.isEmpty(avatarUrl)) {
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            // A string containing "http" is treated as a URL, and any other string is stored as
            // gsonData.
            if (avatarUrl.contains("http")) {
                avatarItem.url = avatarUrl;
            } else {
                avatarItem.gsonData = avatarUrl;
            }
        }
    }
}
