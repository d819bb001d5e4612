/*
 * Groups the users of one zan row together with a likeNum count. Each User becomes a
 * CommunityUserItem that shares this item's key, which is made from the fixed ZAN_ID. update
 * rebuilds the user list in the new input order, reusing and refreshing existing entries whose uid
 * matches. getAllFileList gives the loader only those users' avatar FileItems.
 */
package com.dw.btime.community.view;

import com.dw.btime.dto.community.User;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class CommunityZanItem extends BaseItem{
    /**
     * Fixed id that zid starts from; the constructor builds the key from zid, so the key depends
     * only on this value.
     */
    public static final long ZAN_ID = -1000;
    public long zid = ZAN_ID;
    public int likeNum;
    public List<CommunityUserItem> userList;

    public CommunityZanItem(int itemType, List<User> userList, int likeNum) {
        super(itemType);
        this.key = createKey(zid);
        this.likeNum = likeNum;
        // userList stays null, not empty, when the input is null or holds only null entries.
        if (userList != null) {
            for (User user : userList) {
                if (user == null) continue;
                if (this.userList == null) {
                    this.userList = new ArrayList<>();
                }
                CommunityUserItem ii = new CommunityUserItem(itemType, user, this.key);
                this.userList.add(ii);
            }
        }
    }

    /**
     * A null list changes only likeNum and keeps the old users. Otherwise the result follows the
     * input order: old [A, B] with input [B, C] refreshes and reuses B, creates C, and drops A.
     */
    public void update(List<User> userList, int likeNum) {
        this.likeNum = likeNum;
        if (userList != null) {
            long uid = 0;
            List<CommunityUserItem> iList = new ArrayList<>();
            for (User user : userList) {
                if (user == null) continue;
                if (user.getUid() != null)
                    uid = user.getUid();
                CommunityUserItem ii = null;
                if (this.userList != null) {
                    for (int i = 0; i < this.userList.size(); i++) {
                        CommunityUserItem zanUi = this.userList.get(i);
                        if (zanUi != null && zanUi.uid == uid) {
                            zanUi.update(user);
                            // A matched entry is taken out of the old list so a later user in the
                            // input cannot match it again.
                            this.userList.remove(i);
                            ii = zanUi;
                        }
                    }
                }
                if (ii == null) {
                    ii = new CommunityUserItem(itemType, user, key);
                }
                iList.add(ii);
            }
            this.userList = iList;
        }
    }

    /**
     * Only avatars are returned, skipping users without an avatarItem; the result is a new list,
     * empty when there are no users.
     */
    @Override
    public List<FileItem> getAllFileList(){
        List<FileItem> fileItemList = new ArrayList<>();
        if (this.userList != null) {
            for (CommunityUserItem zanUser : userList) {
                if (zanUser != null && zanUser.avatarItem != null) {
                    fileItemList.add(zanUser.avatarItem);
                }
            }
        }
        return fileItemList;
    }

}
