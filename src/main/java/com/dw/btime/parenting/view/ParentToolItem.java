/*
 * Holds one parenting tool's title, link, icon and tracking data for a list row, with an avatar
 * FileItem for the icon keyed by the tool id. The constructor builds it from a ParentingTool and
 * update merges a newer one into it, where a null title, link or id leaves the current value in
 * place.
 */
package com.dw.btime.parenting.view;

import android.text.TextUtils;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.parenting.ParentingTool;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.List;

public class ParentToolItem extends BaseItem {
    public String title;
    public String url;
    public String icon;
    public String logTrackInfo;
    public List<AdTrackApi> trackApiList;
    public int tid;
    public ParentToolItem(int itemType) {
        super(itemType);
    }

    public ParentToolItem(ParentingTool ptc, int itemType) {
        super(itemType);
        if (ptc != null) {
            logTrackInfo = ptc.getLogTrackInfo();
            trackApiList = ptc.getTrackApiList();
            // A null tid becomes 0 before the key is built from it.
            tid = ptc.getTid() != null ? ptc.getTid() : 0;
            if (ptc.getTitle() != null) {
                title = ptc.getTitle();
            }
            if (ptc.getUrl() != null) {
                url = ptc.getUrl();
            }
            if (ptc.getIcon() != null) {
                icon = ptc.getIcon();
            }
            key = createKey(tid);
            // Any non-null icon gets an avatar item; a value containing "http" is used as a URL,
            // anything else as gsonData.
            if (ptc.getIcon() != null) {
                avatarItem = new FileItem(itemType, 0, key);
                if (ptc.getIcon().contains("http")) {
                    avatarItem.url = ptc.getIcon();
                } else {
                    avatarItem.gsonData = ptc.getIcon();
                }
            }
        }
    }

    public void update(ParentingTool ptc) {
        if (ptc != null) {
            logTrackInfo = ptc.getLogTrackInfo();
            // Tracking data is overwritten even when the new tool has none.
            trackApiList = ptc.getTrackApiList();
            if (ptc.getTid() != null) {
                tid = ptc.getTid();
            }
            if (ptc.getTitle() != null) {
                title = ptc.getTitle();
            }
            if (ptc.getUrl() != null) {
                url = ptc.getUrl();
            }
            // The avatar item is rebuilt only for a non-empty icon that differs from the current
            // one, and it reuses the key from construction even if tid changed.
            if (!TextUtils.isEmpty(ptc.getIcon()) && !TextUtils.equals(icon, ptc.getIcon())) {
                icon = ptc.getIcon();
                avatarItem = new FileItem(itemType, 0, key);
                if (ptc.getIcon().contains("http")) {
                    avatarItem.url = ptc.getIcon();
                } else {
                    avatarItem.gsonData = ptc.getIcon();
                }
            }
        }
    }
}
