/*
 * Wraps a list of HotKey objects as one row that holds a CommunityHotKeyItem for each one, all of
 * the same view type.
 */
package com.dw.btime.community.view;

import com.dw.btime.dto.community.HotKey;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class CommunityHotKeyListItem extends BaseItem {

    public List<CommunityHotKeyItem> hotKeyItems;

    public CommunityHotKeyListItem(int viewType, List<HotKey> hotList) {
        super(viewType);
        // Null entries are skipped. hotKeyItems stays null when the input is null or holds only
        // nulls, so readers must check it for null.
        if (hotList != null) {
            CommunityHotKeyItem hotKeyItem;
            for (HotKey tmpHot : hotList) {
                if (tmpHot == null) {
                    continue;
                }
                hotKeyItem = new CommunityHotKeyItem(viewType, tmpHot);
                if (hotKeyItems == null) {
                    hotKeyItems = new ArrayList<CommunityHotKeyItem>();
                }
                hotKeyItems.add(hotKeyItem);
            }
        }
    }

}
