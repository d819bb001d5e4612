/*
 * Wraps a MsgGroupMenu as a list entry. A non-empty icon becomes an avatar FileItem: the icon is
 * its url when it contains "http", and its gsonData otherwise. update refreshes the same fields
 * but keeps the key.
 */
package com.dw.btime.view;

import android.text.TextUtils;

import com.dw.btime.dto.msg.MsgGroupMenu;
import com.dw.btime.module.qbb_fun.FileItem;

public class MenuItem extends BaseItem {
    public String icon;
    public String title;
    public String url;
    public long mid;
    public String logTrackInfo;

    public MenuItem(int type, MsgGroupMenu menu) {
        super(type);
        if (menu != null) {
            logTrackInfo = menu.getLogTrackInfo();
            // A missing mid counts as 0; the item key is built from this mid only once, here in
            // the constructor.
            mid = menu.getMid() == null ? 0 : menu.getMid();
            key = createKey(mid);
            title = menu.getTitle();
            url = menu.getUrl();
            icon = menu.getIcon();
            if (!TextUtils.isEmpty(icon)) {
                avatarItem = new FileItem(type, 0, 1, key);
                avatarItem.isAvatar = true;
                if (icon.contains("http")) {
                    avatarItem.url = icon;
                } else {
                    avatarItem.gsonData = icon;
                }
            }
        }
    }

    public void update(MsgGroupMenu menu) {
        if (menu != null) {
            logTrackInfo = menu.getLogTrackInfo();
            mid = menu.getMid() == null ? 0 : menu.getMid();
            title = menu.getTitle();
            url = menu.getUrl();
            String str = menu.getIcon();
            // The avatar is rebuilt only for a new non-empty icon; an empty icon keeps the old
            // icon and avatar.
            if (!TextUtils.isEmpty(str) && !TextUtils.equals(icon, str)) {
                icon = str;
                avatarItem = new FileItem(itemType, 0, 1, key);
                avatarItem.isAvatar = true;
                if (icon.contains("http")) {
                    avatarItem.url = icon;
                } else {
                    avatarItem.gsonData = icon;
                }
            }
        }
    }
}
