/*
 * Wraps a PostTag for a list and builds its image slots. isHot is set only when thumbType is
 * exactly 1, and fileItemList receives the icon entry first and the cover entry second.
 */
package com.dw.btime.community.posttag.items;

import android.text.TextUtils;

import com.dw.btime.dto.community.PostTag;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;

public class PostTagItem extends BaseItem {
    public boolean isHot = false;
    public PostTag mPostTag;

    public PostTagItem(PostTag postTag, int itemKey) {
        super(itemKey);

        mPostTag = postTag;
        if (mPostTag != null) {
            if (mPostTag.getThumbType() != null && mPostTag.getThumbType() == 1) {
                isHot = true;
            }
            // The list is created only when it is null; if it already exists, the icon and cover
            // entries are appended after what it holds.
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            }
            String icon = mPostTag.getIcon();
            if (!TextUtils.isEmpty(icon)) {
                FileItem file = new FileItem(itemKey, 0, key);
                if (icon.contains("http")) {
                    file.url = icon;
                } else {
                    file.gsonData = icon;
                }
                fileItemList.add(file);
            } else {
                // A null placeholder keeps the icon and cover in a fixed order, so a tag without
                // an icon starting from an empty list yields [null, coverFile].
                fileItemList.add(null);
            }

            String cover = mPostTag.getCover();
            if (!TextUtils.isEmpty(cover)) {
                FileItem file = new FileItem(itemKey, 1, key);
                if (cover.contains("http")) {
                    file.url = cover;
                } else {
                    file.gsonData = cover;
                }
                fileItemList.add(file);
            } else {
                fileItemList.add(null);
            }

        }
    }
}
