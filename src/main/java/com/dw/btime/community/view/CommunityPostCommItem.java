/*
 * Turns a message about a comment on a post into one list item that holds a post sub-item and a
 * comment sub-item. Both sub-items take the key built from nid, so they are tied to this item. The
 * constructor builds a sub-item only for each part the message carries. update refreshes existing
 * sub-items in place, creates missing ones, and never clears one. getAllFileList collects the
 * files this item needs: at most one from the post, plus all of the comment's files.
 */
package com.dw.btime.community.view;

import android.content.Context;

import com.dw.btime.dto.community.Comment;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.msg.MsgCommunityCommentPost;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class CommunityPostCommItem extends BaseItem {
    public CommunityPostItem postItem;
    public CommunityCommentItem commentItem;
    public long nid;
    public String logTrackInfo;
    public boolean first = false;

    public CommunityPostCommItem(int itemType, MsgCommunityCommentPost msg, long nid, Context context) {
        super(itemType);
        this.nid = nid;
        // The key is set before the sub-items are built so that each one can be given it through
        // updateKey.
        key = createKey(nid);
        if (msg != null) {
            Post post = msg.getPost();
            if (post != null) {
                postItem = new CommunityPostItem(itemType, post, context);
                postItem.updateKey(key);
            }
            Comment comment = msg.getComment();
            if (comment != null) {
                commentItem = new CommunityCommentItem(itemType, comment);
                commentItem.updateKey(key);
            }
        }
    }

    /**
     * A null message, or a null post or comment inside it, leaves the matching sub-item as it was,
     * so earlier data stays until a later message replaces it.
     */
    public void update(MsgCommunityCommentPost msg, Context context) {
        if (msg != null) {
            Post post = msg.getPost();
            if (post != null) {
                if (postItem == null) {
                    postItem = new CommunityPostItem(itemType, post, context);
                    postItem.updateKey(key);
                } else {
                    postItem.update(post, context);
                }
            }
            Comment comment = msg.getComment();
            if (comment != null) {
                if (commentItem == null) {
                    commentItem = new CommunityCommentItem(itemType, comment);
                    commentItem.updateKey(key);
                } else {
                    commentItem.update(comment);
                }
            }

        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileItems = new ArrayList<>();
        // Only the post's first file is taken: a post with three files adds one entry, and a post
        // with an empty or null list adds none.
        if (postItem != null && postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
            fileItems.add(postItem.fileItemList.get(0));
        }
        if (commentItem != null && commentItem.getAllFileList() != null) {
            fileItems.addAll(commentItem.getAllFileList());
        }
        return fileItems;
    }
}
