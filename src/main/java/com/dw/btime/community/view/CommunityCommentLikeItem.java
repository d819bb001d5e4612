/*
 * Holds one "someone liked your comment" notice, built from a MsgCommunityLikeComment. It wraps
 * the liked post, the comment and the liker as child items that share this item's key. update
 * applies a newer message, updating existing children in place and creating any that are missing.
 * The liker is looked up by uid in the community manager's user cache, so userItem stays null when
 * that user is not cached. getAllFileList collects the images that the row needs to load.
 */
package com.dw.btime.community.view;

import android.content.Context;

import com.dw.btime.dto.community.Comment;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.msg.MsgCommunityLikeComment;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommunityCommentLikeItem extends BaseItem {
    public long nid;
    public Date createTime;
    public CommunityPostItem postItem;
    public CommunityCommentItem commentItem;
    public CommunityUserItem userItem;
    /**
     * Uid of the user who liked the comment; 0 when the message has none.
     */
    public long likeUid;
    public String logTrackInfo;

    public CommunityCommentLikeItem(int _type, MsgCommunityLikeComment like, long nid, Context context) {
        super(_type);
        this.nid = nid;
        // The key comes from nid, and each child item is given the same key.
        this.key = createKey(nid);
        if (like != null) {
            Post post = like.getPost();
            if (post != null) {
                postItem = new CommunityPostItem(_type, post, context);
                postItem.updateKey(key);
            }
            if (like.getLikeTime() != null) {
                this.createTime = like.getLikeTime();
            }
            Comment comment = like.getComment();
            if (comment != null) {
                commentItem = new CommunityCommentItem(_type, comment);
                commentItem.updateKey(key);
            }

            if (like.getLikeUid() != null) {
                likeUid = like.getLikeUid();
            } else {
                likeUid = 0;
            }
            // Cache lookup only. A user that is not cached leaves userItem null, and the lookup
            // also runs with uid 0.
            User user = BTEngine.singleton().getCommunityMgr().getUserInCache(likeUid);
            if (user != null) {
                userItem = new CommunityUserItem(_type, user, key);
            }
        }


    }

    /**
     * Missing parts in the new message keep their old values, except likeUid, which falls back to
     * 0. A cached user found under the new uid updates the existing userItem instead of replacing
     * it.
     */
    public void update(MsgCommunityLikeComment likeNotice, Context context) {
        if (likeNotice != null) {
            Post post = likeNotice.getPost();
            if (post != null) {
                if (postItem == null) {
                    postItem = new CommunityPostItem(itemType, post, context);
                    postItem.updateKey(key);
                } else {
                    postItem.update(post, context);
                }
            }
            if (likeNotice.getLikeTime() != null) {
                this.createTime = likeNotice.getLikeTime();
            }
            Comment comment = likeNotice.getComment();
            if (comment != null) {
                if (commentItem == null) {
                    commentItem = new CommunityCommentItem(itemType, comment);
                    commentItem.updateKey(key);
                } else {
                    commentItem.update(comment);
                }
            }

            if (likeNotice.getLikeUid() != null) {
                likeUid = likeNotice.getLikeUid();
            } else {
                likeUid = 0;
            }
            User user = BTEngine.singleton().getCommunityMgr().getUserInCache(likeUid);
            if (user != null) {
                if (userItem == null) {
                    userItem = new CommunityUserItem(itemType, user, key);
                } else {
                    userItem.update(user);
                }
            }
        }
    }

    /**
     * Order is: the post's first file, then all of the comment's files, then the liker's avatar.
     * Null lists are skipped, so the result can be empty but never null.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileItems = new ArrayList<>();
        if (postItem != null) {
            if (postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
                fileItems.add(postItem.fileItemList.get(0));
            }
        }
        if (commentItem != null) {
            if (commentItem.fileItemList != null) {
                fileItems.addAll(commentItem.fileItemList);
            }
        }
        if (userItem != null) {
            if (userItem.avatarItem != null) {
                fileItems.add(userItem.avatarItem);
            }
        }
        return fileItems;
    }

}
