/*
 * Message-list model for a reply to a comment. It wraps the reply, the comment replied to and the
 * article into child items that share this item's key, which is derived from nid. update refreshes
 * or creates each child, and both construction and update end with syncDeleteStatus, which gives
 * the reply the comment's deleted status. getAllFileList collects the images the row needs from
 * the children.
 */
package com.dw.btime.treasury.view;

import com.dw.btime.dto.library.LibBaseItemData;
import com.dw.btime.dto.library.LibraryComment;
import com.dw.btime.dto.library.LibraryReply;
import com.bravero.webser.msg.api.MsgLibReply2Comment;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class TreasuryMsgCommentItem extends BaseItem {
    public LibReplyItem replyItem;
    public LibCommentItem commentItem;
    public LibArtItem artItem;
    public long nid;
    public String logTrackInfo;

    public boolean first = false;

    /**
     * With a null message only nid is set; the key is not created.
     */
    public TreasuryMsgCommentItem(int itemType, MsgLibReply2Comment msgReply, long nid) {
        super(itemType);
        this.nid = nid;
        if (msgReply != null) {
            key = createKey(nid);
            LibraryReply reply = msgReply.getReply();
            if (reply != null) {
                replyItem = new LibReplyItem(itemType, reply);
                // Each child is rekeyed to this message's key, so all parts of one message share
                // one key.
                replyItem.updateKey(key);
            }
            LibraryComment comment = msgReply.getComment();
            if (comment != null) {
                commentItem = new LibCommentItem(itemType, comment);
                commentItem.updateKey(key);
            }
            LibBaseItemData itemData = msgReply.getItemData();
            if (itemData != null) {
                artItem = new LibArtItem(itemType, itemData);
                artItem.updateKey(key);
            }
            syncDeleteStatus();
        }
    }

    /**
     * The reply copies the comment's status only when TreasuryMgr.isMsgDelete reports that status
     * as deleted. Otherwise the reply keeps its own status, so a reply deleted on its own stays
     * deleted.
     */
    private void syncDeleteStatus() {
        if (commentItem != null && TreasuryMgr.isMsgDelete(commentItem.status)) {//被评论的评论也被删除了
            if (replyItem != null) {
                replyItem.status = commentItem.status;
            }
        }
    }

    /**
     * Parts absent from the new message keep their previous items. Children created here get the
     * key from construction, which was never set if the constructor received a null message.
     */
    public void update(MsgLibReply2Comment msgReply) {
        if (msgReply != null) {
            LibraryReply reply = msgReply.getReply();
            if (reply != null) {
                if (replyItem == null) {
                    replyItem = new LibReplyItem(itemType, reply);
                    replyItem.updateKey(key);
                } else {
                    replyItem.update(reply);
                }
            }
            LibraryComment comment = msgReply.getComment();
            if (comment != null) {
                if (commentItem == null) {
                    commentItem = new LibCommentItem(itemType, comment);
                    commentItem.updateKey(key);
                } else {
                    commentItem.update(comment);
                }
            }
            LibBaseItemData itemData = msgReply.getItemData();
            if (itemData != null) {
                if (artItem == null) {
                    artItem = new LibArtItem(itemType, itemData);
                    artItem.updateKey(key);
                } else {
                    artItem.update(itemData);
                }
            }
            // Runs again after the refresh, so a comment deleted since the last update also marks
            // the reply.
            syncDeleteStatus();
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileList = new ArrayList<>();
        if (artItem != null && artItem.fileItemList != null && !artItem.fileItemList.isEmpty()) {
            fileList.add(artItem.fileItemList.get(0));
        }
        if (commentItem != null) {
            fileList.addAll(commentItem.getAllFileList());
        }
        if (replyItem != null && replyItem.getAvatarItem() != null) {
            fileList.add(replyItem.getAvatarItem());
        }
        return fileList;
    }
}
