/*
 * Turns a reply-to-reply message into one list item that holds separate post, reply, replied-to
 * reply and comment items, all sharing this item's key. The constructor builds each child whose
 * source object is present. update reuses an existing child or creates a missing one, so a child
 * that was set earlier stays when a later message lacks that part. Both paths end with
 * syncReplyStatus, so a deleted comment's status is copied onto both replies.
 */
package com.dw.btime.community.view;

import android.content.Context;

import com.dw.btime.community.CommunityUtils;
import com.dw.btime.dto.community.Comment;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.Reply;
import com.dw.btime.dto.msg.MsgCommunityReply2Reply;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class CommunityDoubleReplyItem extends BaseItem {

    public long nid;
    public CommunityPostItem postItem;
    public CommunityReplyItem replyItem;
    public CommunityCommentItem commentItem;
    public CommunityReplyItem toReplyItem;

    public String logTrackInfo;

    public CommunityDoubleReplyItem(int viewType, MsgCommunityReply2Reply replyItem, long nid, Context context) {
        super(viewType);
        this.nid = nid;
        // Every child below gets this key through updateKey, so the whole group is identified by
        // the message nid.
        key = createKey(nid);
        if (replyItem != null) {
            Post post = replyItem.getPost();
            Reply replySrc = replyItem.getReply();
            Reply toReply = replyItem.getReplyTo();
            Comment replyComment = replyItem.getComment();
            if (post != null) {
                postItem = new CommunityPostItem(viewType, post, context);
                postItem.updateKey(this.key);
            }
            if (replySrc != null) {
                this.replyItem = new CommunityReplyItem(viewType, replySrc);
                this.replyItem.updateKey(this.key);
            }
            if (toReply != null) {
                this.toReplyItem = new CommunityReplyItem(viewType, toReply);
                this.toReplyItem.updateKey(this.key);
            }
            if (replyComment != null) {
                this.commentItem = new CommunityCommentItem(viewType, replyComment);
                this.commentItem.updateKey(this.key);
            }
            syncReplyStatus();
        }
    }

    /**
     * Only acts when the comment exists and its status counts as deleted; otherwise the replies
     * keep their own status.
     */
    private void syncReplyStatus() {
        if (commentItem != null && CommunityUtils.isDeleted(commentItem.status)) {
            if (replyItem != null) {
                replyItem.status = commentItem.status;
            }
            if (toReplyItem != null) {
                toReplyItem.status = commentItem.status;
            }
        }
    }


    /**
     * A null message changes nothing. Children that are missing from the message keep their
     * earlier values.
     */
    public void update(MsgCommunityReply2Reply replyItemSrc, Context context) {
        if (replyItemSrc != null) {
            Post post = replyItemSrc.getPost();
            Reply replySrc = replyItemSrc.getReply();
            Reply toReply = replyItemSrc.getReplyTo();
            Comment replyComment = replyItemSrc.getComment();
            if (post != null) {
                if (postItem == null) {
                    // itemType is the view type this item was built with, so new children match
                    // the ones made in the constructor.
                    postItem = new CommunityPostItem(itemType, post, context);
                    postItem.updateKey(this.key);
                } else {
                    postItem.update(post, context);
                }
            }
            if (replySrc != null) {
                if (replyItem == null) {
                    replyItem = new CommunityReplyItem(itemType, replySrc);
                    replyItem.updateKey(this.key);
                } else {
                    replyItem.update(replySrc);
                }
            }
            if (toReply != null) {
                if (toReplyItem == null) {
                    toReplyItem = new CommunityReplyItem(itemType, toReply);
                    toReplyItem.updateKey(this.key);
                } else {
                    toReplyItem.update(toReply);
                }
            }
            if (replyComment != null) {
                if (commentItem == null) {
                    commentItem = new CommunityCommentItem(itemType, replyComment);
                    commentItem.updateKey(this.key);
                } else {
                    commentItem.update(replyComment);
                }
            }
            // Runs after all children are refreshed, so a comment deleted in this update marks
            // both replies too.
            syncReplyStatus();
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileList = new ArrayList<FileItem>();
        if (postItem != null && postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
            fileList.add(postItem.fileItemList.get(0));
        }
        if (replyItem != null && replyItem.getAvatarItem() != null) {
            fileList.add(replyItem.getAvatarItem());
        }
        return fileList;
    }
}
