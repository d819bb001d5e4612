/*
 * Message-list model for a reply to a reply. It wraps the new reply, the reply it answers, the
 * root comment and the article into child items that share this message's key. Construction and
 * update both finish with syncDeleteStatus, so a deleted comment's status reaches both replies.
 * getAllFileList returns only the article image and the replier's avatar.
 */
package com.dw.btime.treasury.view;

import com.dw.btime.dto.library.LibBaseItemData;
import com.dw.btime.dto.library.LibraryComment;
import com.dw.btime.dto.library.LibraryReply;
import com.bravero.webser.msg.api.MsgLibReply2Reply;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class TreasuryMsgReplyItem extends BaseItem {
    public LibReplyItem replyItem;
    public LibReplyItem toReplyItem;
    public LibCommentItem commentItem;
    public LibArtItem artItem;
    public long nid;
    public String logTrackInfo;

    public TreasuryMsgReplyItem(int itemType, MsgLibReply2Reply msgReply, long nid) {
        super(itemType);
        this.nid = nid;
        // The key is set before the null check, so even a null message produces a keyed item whose
        // later updates give new children that key.
        key = createKey(nid);
        if (msgReply != null) {
            LibraryReply reply = msgReply.getReply();
            LibraryReply replyTo = msgReply.getReplyTo();
            LibraryComment comment = msgReply.getComment();
            LibBaseItemData itemData = msgReply.getItemData();
            if (reply != null) {
                replyItem = new LibReplyItem(itemType, reply);
                replyItem.updateKey(key);
            }
            if (replyTo != null) {
                toReplyItem = new LibReplyItem(itemType, replyTo);
                toReplyItem.updateKey(key);
            }
            if (comment != null) {
                commentItem = new LibCommentItem(itemType, comment);
                commentItem.updateKey(key);
            }
            if (itemData != null) {
                artItem = new LibArtItem(itemType, itemData);
                artItem.updateKey(key);
            }
            // Runs after all children are built, because it reads commentItem and writes to both
            // replies.
            syncDeleteStatus();
        }
    }

    //根消息（文章评论）删除了 所有子消息也认为已删除
    private void syncDeleteStatus() {
        // Statuses are copied only for a deleted comment. A live comment leaves both replies' own
        // statuses untouched.
        if (commentItem != null && TreasuryMgr.isMsgDelete(commentItem.status)) {
            if (replyItem != null) {
                replyItem.status = commentItem.status;
            }
            if (toReplyItem != null) {
                toReplyItem.status = commentItem.status;
            }
        }
    }

    /**
     * Each part is refreshed in place when present, created and rekeyed when new, and left as it
     * was when the message omits it.
     */
    public void update(MsgLibReply2Reply msgReply) {
        if (msgReply != null) {
            LibraryReply reply = msgReply.getReply();
            LibraryReply replyTo = msgReply.getReplyTo();
            LibraryComment comment = msgReply.getComment();
            LibBaseItemData itemData = msgReply.getItemData();
            if (reply != null) {
                if (replyItem == null) {
                    replyItem = new LibReplyItem(itemType, reply);
                    replyItem.updateKey(key);
                } else {
                    replyItem.update(reply);
                }
            }
            if (replyTo != null) {
                if (toReplyItem == null) {
                    toReplyItem = new LibReplyItem(itemType, replyTo);
                    toReplyItem.updateKey(key);
                } else {
                    toReplyItem.update(replyTo);
                }
            }
            if (comment != null) {
                if (commentItem == null) {
                    commentItem = new LibCommentItem(itemType, comment);
                    commentItem.updateKey(key);
                } else {
                    commentItem.update(comment);
                }
            }
            if (itemData != null) {
                if (artItem == null) {
                    artItem = new LibArtItem(itemType, itemData);
                    artItem.updateKey(key);
                } else {
                    artItem.update(itemData);
                }
            }
            // Runs again so a comment deleted since construction also marks both replies.
            syncDeleteStatus();
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileList = new ArrayList<>();
        if (artItem != null && artItem.fileItemList != null && !artItem.fileItemList.isEmpty()) {
            fileList.add(artItem.fileItemList.get(0));
        }
        if (replyItem != null && replyItem.getAvatarItem() != null) {
            fileList.add(replyItem.getAvatarItem());
        }
        return fileList;
    }
}
