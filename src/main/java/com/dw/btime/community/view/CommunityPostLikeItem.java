/*
 * Wraps one like notification: a CommunityPostItem for the liked post, plus a CommunityUserItem
 * for the user who liked it, looked up by likeUid in the community manager's cache. Every child
 * item shares a key built from the notification id nid, which is set once in the constructor.
 * update refills the same children in place.
 */
package com.dw.btime.community.view;

import android.content.Context;

import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.msg.MsgCommunityLikePost;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommunityPostLikeItem extends BaseItem {
    public long nid;
    public long likeUid;
    public Date createTime;
    public CommunityPostItem postItem;
    public CommunityUserItem userItem;
    public String logTrackInfo;
    public boolean first = false;

    public CommunityPostLikeItem(int itemType, MsgCommunityLikePost data, long nid, Context context) {
        super(itemType);
        this.nid = nid;
        // The key comes from nid and is set first, so the post and user items built below can take
        // it.
        key = createKey(nid);
        if(data != null) {
            Post post = data.getPost();
            if(post != null) {
                postItem = new CommunityPostItem(itemType, post, context);
                // Replaces the post item's pid-based key with this notification's key. Through
                // updateKey, this also reaches the post's user item and file items.
                postItem.updateKey(key);
            }
            if(data.getLikeTime() != null)
                createTime = data.getLikeTime();
            if(data.getLikeUid() != null)
                likeUid = data.getLikeUid();
            else
                likeUid = 0L;
            // A missing like uid becomes 0. When the user is not in the cache, userItem stays
            // null.
            User user = BTEngine.singleton().getCommunityMgr().getUserInCache(likeUid);
            if(user != null) {
                userItem = new CommunityUserItem(itemType, user, key);
            }
        }
    }

    public void update(MsgCommunityLikePost data, Context context) {
        if(data != null) {
            Post post = data.getPost();
            if(post != null) {
                if(postItem == null) {
                    postItem = new CommunityPostItem(itemType, post, context);
                    postItem.updateKey(key);
                } else {
                    // An existing post item is refilled and keeps the notification key set at
                    // construction.
                    postItem.update(post, context);
                }
            }
            if(data.getLikeTime() != null)
                createTime = data.getLikeTime();
            if(data.getLikeUid() != null)
                likeUid = data.getLikeUid();
            else
                likeUid = 0L;
            User user = BTEngine.singleton().getCommunityMgr().getUserInCache(likeUid);
            if(user != null) {
                if(userItem == null) {
                    userItem = new CommunityUserItem(itemType, user, key);
                } else {
                    userItem.update(user);
                }
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> list = new ArrayList<>();
        if(postItem != null && postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
            list.add(postItem.fileItemList.get(0));
        }
        if(userItem != null && userItem.avatarItem != null) {
            list.add(userItem.avatarItem);
        }
        return list;
    }
}
