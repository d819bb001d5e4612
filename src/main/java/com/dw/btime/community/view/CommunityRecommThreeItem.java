/*
 * Groups up to three user items for one row and exposes them as lists in slot order.
 */
package com.dw.btime.community.view;

import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class CommunityRecommThreeItem extends BaseItem {

    public CommunityUserItem item1;
    public CommunityUserItem item2;
    public CommunityUserItem item3;
    public int threeId;

    public CommunityRecommThreeItem(int itemType) {
        super(itemType);
    }

    /**
     * Always returns three entries, using null for an empty slot, so index i lines up with
     * getUserItemList and with the view slots.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> list = new ArrayList<>();
        list.add(item1 == null ? null : item1.avatarItem);
        list.add(item2 == null ? null : item2.avatarItem);
        list.add(item3 == null ? null : item3.avatarItem);
        return list;
    }

    public List<CommunityUserItem> getUserItemList() {
        List<CommunityUserItem> list = new ArrayList<>();
        list.add(item1);
        list.add(item2);
        list.add(item3);
        return list;
    }
}
