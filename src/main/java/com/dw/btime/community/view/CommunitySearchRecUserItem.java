/*
 * Holds a search page's recommended users as CommunityUserItem entries that share this item's key.
 * The key comes from the fixed recUid value -1001. The item can be refilled from a new user list
 * and exposes the users' avatar file items for image loading.
 */
package com.dw.btime.community.view;

import com.dw.btime.dto.community.User;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class CommunitySearchRecUserItem extends BaseItem {
    /**
     * Fixed value used only to build the key in the constructor, so each instance gets the same
     * key.
     */
    public long recUid = -1001;
    public String title;
    public List<CommunityUserItem> userItemList;

    public CommunitySearchRecUserItem(int type, List<User> users) {
        super(type);
        key = createKey(recUid);
        fillUserItems(type, users);
    }

    /**
     * A null list leaves userItemList untouched, which stays null if no list was ever given.
     * Otherwise the list is cleared and rebuilt, skipping null users and users without a uid.
     */
    private void fillUserItems(int type, List<User> users) {
        if (users == null) return;
        if (userItemList == null) {
            userItemList = new ArrayList<>();
        } else {
            userItemList.clear();
        }

        for (int index = 0; index < users.size(); index++) {
            User user = users.get(index);
            if (user == null || user.getUid() == null) continue;
            CommunityUserItem item = new CommunityUserItem(type, user, key);
            userItemList.add(item);
        }
    }

    public void update(List<User> users) {
        // Reuses the item type from construction, so rebuilt user items match the original ones.
        fillUserItems(itemType, users);
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> items = new ArrayList<>();
        if (userItemList != null) {
            for (CommunityUserItem item : userItemList) {
                if (item != null && item.avatarItem != null) {
                    items.add(item.avatarItem);
                }
            }
        }
        return items;
    }
}
