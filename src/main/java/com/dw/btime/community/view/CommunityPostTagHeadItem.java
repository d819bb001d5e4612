/*
 * Wraps a PostTag for a header row: copies its text and numeric fields, and turns the icon and
 * cover strings into image items for loading. The constructor builds avatarItem and a fresh
 * fileItemList, while update only refreshes the plain fields, so the image items keep whatever the
 * constructor built.
 */
package com.dw.btime.community.view;

import android.text.TextUtils;

import com.dw.btime.dto.community.PostTag;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;

public class CommunityPostTagHeadItem extends BaseItem {
    public int thumbType;
    public String logTrackInfo;
    public long tid;
    public String title;
    public String subDes;
    public String icon;
    public String cover;

    public int status;

    public CommunityPostTagHeadItem(int itemType, PostTag postTag) {
        super(itemType);
        if (postTag != null) {
            logTrackInfo = postTag.getLogTrackInfo();
            // Null tid or thumbType from the DTO become 0 rather than failing on unboxing.
            tid = postTag.getTid() == null ? 0L : postTag.getTid();
            title = postTag.getTitle();
            subDes = postTag.getSubDes();
            thumbType = postTag.getThumbType() == null ? 0 : postTag.getThumbType();
            icon = postTag.getIcon();
            cover = postTag.getCover();

            // A value containing "http" anywhere is taken as a URL; any other non-empty value goes
            // into gsonData instead. An empty icon leaves avatarItem unset.
            if (!TextUtils.isEmpty(icon)) {
                avatarItem = new FileItem(itemType, 0, 1, key);
                avatarItem.isAvatar = true;
                if (icon.contains("http")) {
                    avatarItem.url = icon;
                } else {
                    avatarItem.gsonData = icon;
                }
            }

            // fileItemList is created whenever postTag is non-null, so it holds zero or one cover
            // item.
            fileItemList = new ArrayList<>();
            if (!TextUtils.isEmpty(cover)) {
                FileItem coverItem = new FileItem(itemType, 0, 1, key);
                if (cover.contains("http")) {
                    coverItem.url = cover;
                } else {
                    coverItem.gsonData = cover;
                }
                fileItemList.add(coverItem);
            }
        }
    }

    public void update(PostTag postTag){
        if (postTag != null) {
            logTrackInfo = postTag.getLogTrackInfo();
            tid = postTag.getTid() == null ? 0L : postTag.getTid();
            title = postTag.getTitle();
            subDes = postTag.getSubDes();
            thumbType = postTag.getThumbType() == null ? 0 : postTag.getThumbType();
            icon = postTag.getIcon();
            cover = postTag.getCover();
        }
    }
}
