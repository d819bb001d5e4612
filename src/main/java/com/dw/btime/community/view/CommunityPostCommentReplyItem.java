/*
 * Turns a message about a reply to a comment on a post into one list item with three sub-items:
 * post, comment and reply. All three share the key built from nid. The constructor and update
 * build or refresh whichever parts the message carries, in the same way as the post-comment item.
 * Both then call syncReplyStatus last, so the reply's status is checked against the comment as it
 * stands after every change. getAllFileList gathers the post's first file, every comment file and
 * the reply's avatar.
 */
package com.dw.btime.community.view;

import android.content.Context;

import com.dw.btime.community.CommunityUtils;
import com.dw.btime.dto.community.Comment;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.Reply;
import com.dw.btime.dto.msg.MsgCommunityReply2Comment;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class CommunityPostCommentReplyItem extends BaseItem {
    public CommunityPostItem postItem;
    public CommunityCommentItem commentItem;
    public CommunityReplyItem replyItem;
    public long nid;
    public String logTrackInfo;

    public CommunityPostCommentReplyItem(int itemType, MsgCommunityReply2Comment msg, long nid, Context context) {
        super(itemType);
        this.nid = nid;
        key = createKey(nid);
        if (msg != null) {
            Post post = msg.getPost();
            Comment comment = msg.getComment();
            Reply reply = msg.getReply();
            if (post != null) {
                postItem = new CommunityPostItem(itemType, post, context);
                postItem.updateKey(key);
            }
            if (comment != null) {
                commentItem = new CommunityCommentItem(itemType, comment);
                commentItem.updateKey(key);
            }
            if (reply != null) {
                replyItem = new CommunityReplyItem(itemType, reply);
                replyItem.updateKey(key);
            }
            // This runs after all three sub-items exist. Calling it earlier could find commentItem
            // or replyItem still null and skip the copy.
            syncReplyStatus();
        }
    }

    // A reply under a deleted comment takes over the comment's status.
    private void syncReplyStatus() {
        // The status is copied only when the comment counts as deleted. Otherwise the reply's own
        // status is left alone, and nothing here restores it if the comment stops being deleted.
        if (commentItem != null && CommunityUtils.isDeleted(commentItem.status)) {
            if (replyItem != null) {
                replyItem.status = commentItem.status;
            }
        }
    }

    /**
     * A part missing from the message keeps its old sub-item. An existing sub-item is updated in
     * place rather than replaced, so it keeps its key.
     */
    public void update(MsgCommunityReply2Comment msg, Context context) {
        if (msg != null) {
            Post post = msg.getPost();
            Comment comment = msg.getComment();
            Reply reply = msg.getReply();
            if (post != null) {
                if (postItem == null) {
                    postItem = new CommunityPostItem(itemType, post, context);
                    postItem.updateKey(key);
                } else {
                    postItem.update(post, context);
                }
            }
            if (comment != null) {
                if (commentItem == null) {
                    commentItem = new CommunityCommentItem(itemType, comment);
                    commentItem.updateKey(key);
                } else {
                    commentItem.update(comment);
                }
            }
            if (reply != null) {
                if (replyItem == null) {
                    replyItem = new CommunityReplyItem(itemType, reply);
                    replyItem.updateKey(key);
                } else {
                    replyItem.update(reply);
                }
            }
            // This runs again after updating so that a reply under a deleted comment takes the
            // comment's status again. That covers a reply item created during this call and a
            // comment that became deleted in this message.
            syncReplyStatus();
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileItems = new ArrayList<>();
        if (postItem != null && postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
            fileItems.add(postItem.fileItemList.get(0));
        }
        // Unlike the post, the comment gives all its files. They are read straight from
        // fileItemList.
        if (commentItem != null && commentItem.fileItemList != null) {
            fileItems.addAll(commentItem.fileItemList);
        }
        // The reply gives only its avatar item, if it has one.
        if (replyItem != null && replyItem.getAvatarItem() != null) {
            fileItems.add(replyItem.getAvatarItem());
        }
        return fileItems;
    }
}
