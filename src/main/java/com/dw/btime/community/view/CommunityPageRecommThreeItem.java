/*
 * Holds the recommended users shown together in one row of the community page, up to three of
 * them, plus the row number threeId. getAllFileList collects their avatar FileItems so the avatars
 * can be loaded.
 */
package com.dw.btime.community.view;

import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class CommunityPageRecommThreeItem extends BaseItem {
    public int threeId;//社区页推荐三个元素组合编号
    public CommunityUserItem userItem1;
    public CommunityUserItem userItem2;
    public CommunityUserItem userItem3;

    public CommunityPageRecommThreeItem(int itemID) {
        super(itemID);
    }

    /**
     * Avatars are added in slot order 1 to 3, and slots with no user or no avatar are skipped. A
     * list position therefore need not equal the user's slot.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileItemList = new ArrayList<>();
        if (userItem1 != null && userItem1.avatarItem != null) {
            fileItemList.add(userItem1.avatarItem);
        }
        if (userItem2 != null && userItem2.avatarItem != null) {
            fileItemList.add(userItem2.avatarItem);
        }
        if (userItem3 != null && userItem3.avatarItem != null) {
            fileItemList.add(userItem3.avatarItem);
        }
        return fileItemList;
    }
}
