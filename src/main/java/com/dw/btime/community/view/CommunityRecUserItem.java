/*
 * Builds the recommended-users card from a user list: users whose relation is 1 or 2 are dropped,
 * up to ten of the rest become visible CommunityUserItem entries, and the leftovers are queued in
 * needAnimatorList. Every instance uses the fixed recUid for its key, so all such cards share one
 * key. updateShip and isAllFollowed then track follow state on the visible items only.
 */
package com.dw.btime.community.view;

import com.dw.btime.dto.community.RecommendUsers;
import com.dw.btime.dto.community.User;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class CommunityRecUserItem extends BaseItem {
    public List<CommunityUserItem> userItemList;
    public long recUid = -1001;
    public String title;
    public boolean isUpdateList = false;
    public ArrayDeque<CommunityUserItem> needAnimatorList;

    public CommunityRecUserItem(int itemType, RecommendUsers recommendUsers) {
        super(itemType);
        key = createKey(recUid);
        if (recommendUsers != null) {
            title = recommendUsers.getTitle();
            fillUserItems(itemType, recommendUsers.getUserList());
        }
    }

    public CommunityRecUserItem(int itemType, List<User> users){
        super(itemType);
        key = createKey(recUid);

        fillUserItems(itemType, users);
    }

    /**
     * Removes followed users from the caller's list in place, so the list passed to the
     * constructor or update is changed.
     */
    private void removeFollowedUsers(List<User> users) {
        if (users != null) {
            //去除已关注的用户
            List<User> removedUsers = new ArrayList<>();
            for (User user : users) {
                if (user == null) {
                    continue;
                }

                if (user.getRelation() != null && (user.getRelation() == 2 || user.getRelation() == 1)) {
                    removedUsers.add(user);
                }
            }
            if (!removedUsers.isEmpty()) {
                users.removeAll(removedUsers);
            }
        }
    }

    private void fillUserItems(int itemType, List<User> userList){
        // A null list changes nothing, leaving both lists from any previous fill.
        if (userList != null) {
            removeFollowedUsers(userList);

            int userCount = Math.min(10, userList.size());//最多显示10个用户
            // The copy is taken after removal, so it holds exactly the unfollowed users.
            List<User> remainUserList = new ArrayList<>(userList);
            List<User> curUserList = new ArrayList<>();

            if (userItemList == null) {
                userItemList = new ArrayList<>();
            } else {
                userItemList.clear();
            }

            for (int i = 0; i < userCount; i++) {
                User user = userList.get(i);
                // Users skipped for a null uid are not added to curUserList and so stay in the
                // remainder. With 13 unfollowed users and one null uid among the first ten, 9 are
                // shown and 4 are queued.
                if (user == null || user.getUid() == null) {
                    continue;
                }

                curUserList.add(user);
                CommunityUserItem userItem = new CommunityUserItem(itemType, user, key);
                userItemList.add(userItem);
            }

            // removeAll drops every element equal to a shown user, so a duplicate of a shown user
            // later in the list is not queued.
            remainUserList.removeAll(curUserList);
            // When nothing remains, needAnimatorList is emptied of the previous fill.
            if(!remainUserList.isEmpty()){
                if(needAnimatorList == null){
                    needAnimatorList = new ArrayDeque<>();
                }else {
                    needAnimatorList.clear();
                }

                for(User user : remainUserList){
                    needAnimatorList.add(new CommunityUserItem(itemType, user, key));
                }
            } else if (needAnimatorList != null) {
                needAnimatorList.clear();
            }
        }
    }

    public void update(List<User> users){
        fillUserItems(itemType, users);
    }


    public void update(RecommendUsers recommendUsers) {
        if (recommendUsers != null) {
            title = recommendUsers.getTitle();
            List<User> userList =  recommendUsers.getUserList();
            fillUserItems(itemType, userList);
        }
    }

    /**
     * Same effect as update(RecommendUsers).
     */
    public void updatedCommunityRecUsers(RecommendUsers recommendUsers , long uid) {
        if (recommendUsers != null) {
            title = recommendUsers.getTitle();
            List<User> userList =  recommendUsers.getUserList();
            fillUserItems(itemType, userList);

        }
    }

    /**
     * 是否所有用户都已被关注
     */
    public boolean isAllFollowed() {
        // Returns true for a null or empty list too, and null entries are ignored.
        if (userItemList != null && !userItemList.isEmpty()) {
            for (CommunityUserItem item : userItemList) {
                if (item != null && !item.isFollowed) {
                    return false;
                }
            }
        }
        return true;
    }

    public void updateShip(long uid, int relation){
        if (userItemList != null) {
            for(CommunityUserItem item : userItemList){
                // Every visible item with this uid is updated; queued items in needAnimatorList
                // are not.
                if(item != null && item.uid == uid){
                    item.relation = relation;
                    item.isFollowed = (2 == relation
                            || 1 == relation);
                }
            }
        }
    }

    /**
     * Collects only visible users' avatars, skipping null items and items without an avatar, so
     * the list may be shorter than userItemList.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileItems = new ArrayList<>();
        if (userItemList != null) {
            for(CommunityUserItem item : userItemList){
                if (item != null && item.avatarItem != null) {
                    fileItems.add(item.avatarItem);
                }
            }
        }
        return fileItems;
    }

}
