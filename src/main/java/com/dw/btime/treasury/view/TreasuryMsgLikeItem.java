/*
 * Message-list model for a like on a comment. It records the like time, the liker's id and the
 * baby details, and wraps the liked comment, the liker's profile and the article into child items
 * keyed by this message. The liker's profile comes from the community manager's user cache, not
 * from the message, so libUserItem stays null while that user is not cached. update refreshes the
 * same data in place, and getAllFileList gathers the images the row shows.
 */
package com.dw.btime.treasury.view;

import com.dw.btime.dto.community.User;
import com.dw.btime.dto.library.LibBaseItemData;
import com.dw.btime.dto.library.LibraryComment;
import com.bravero.webser.msg.api.MsgLibLikeComment;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TreasuryMsgLikeItem extends BaseItem {
    public LibCommentItem libCommentItem;
    public LibArtItem libArtItem;
    public LibUserItem libUserItem;
    public Date likeTime;
    public Date babyBirthday;
    public int babyType;
    public long likeUid;
    public long nid;
    public String logTrackInfo;

    /**
     * A null message leaves only nid set and the key unassigned.
     */
    public TreasuryMsgLikeItem(int itemType, MsgLibLikeComment msgLikeComment, long nid) {
        super(itemType);
        this.nid = nid;
        if (msgLikeComment != null) {
            this.babyBirthday = msgLikeComment.getBabyBirthday();
            // Boxed values are unboxed only when present, so a missing baby type, like time or
            // like uid keeps its previous value, which is the default at construction.
            if (msgLikeComment.getBabyType() != null) {
                this.babyType = msgLikeComment.getBabyType();
            }
            key = createKey(nid);
            if (msgLikeComment.getLikeTime() != null) {
                likeTime = msgLikeComment.getLikeTime();
            }
            LibraryComment comment = msgLikeComment.getComment();
            if (comment != null) {
                libCommentItem = new LibCommentItem(itemType, comment);
                libCommentItem.updateKey(key);
            }
            if (msgLikeComment.getLikeUid() != null) {
                likeUid = msgLikeComment.getLikeUid();
            }
            // The lookup uses likeUid, which stays 0 when the message carried no like uid.
            User user = BTEngine.singleton().getCommunityMgr().getUserInCache(likeUid);
            if (user != null) {
                libUserItem = new LibUserItem(itemType, user);
                libUserItem.updateKey(key);
            }

            LibBaseItemData itemData = msgLikeComment.getItemData();
            if (itemData != null) {
                libArtItem = new LibArtItem(itemType, itemData);
                libArtItem.updateKey(key);
            }
        }
    }

    /**
     * Missing parts keep their old values, except babyBirthday, which is overwritten even with
     * null.
     */
    public void update(MsgLibLikeComment msgLikeComment) {
        if (msgLikeComment != null) {
            this.babyBirthday = msgLikeComment.getBabyBirthday();
            if (msgLikeComment.getBabyType() != null) {
                this.babyType = msgLikeComment.getBabyType();
            }
            if (msgLikeComment.getLikeTime() != null) {
                likeTime = msgLikeComment.getLikeTime();
            }
            LibraryComment comment = msgLikeComment.getComment();
            if (comment != null) {
                if (libCommentItem == null) {
                    libCommentItem = new LibCommentItem(itemType, comment);
                    libCommentItem.updateKey(key);
                } else {
                    libCommentItem.update(comment);
                }
            }
            if (msgLikeComment.getLikeUid() != null) {
                likeUid = msgLikeComment.getLikeUid();
            }
            // The cache is queried again on every update, so a liker who was not cached at
            // construction gets a user item once the cache holds them. A cache miss leaves any
            // existing user item unchanged.
            User user = BTEngine.singleton().getCommunityMgr().getUserInCache(likeUid);
            if (user != null) {
                if (libUserItem == null) {
                    libUserItem = new LibUserItem(itemType, user);
                    libUserItem.updateKey(key);
                } else {
                    libUserItem.update(user);
                }
            }

            LibBaseItemData itemData = msgLikeComment.getItemData();
            if (itemData != null) {
                if (libArtItem == null) {
                    libArtItem = new LibArtItem(itemType, itemData);
                    libArtItem.updateKey(key);
                } else {
                    libArtItem.update(itemData);
                }
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileList = new ArrayList<>();
        if (libArtItem != null && libArtItem.fileItemList != null && !libArtItem.fileItemList.isEmpty()) {
            fileList.add(libArtItem.fileItemList.get(0));
        }
        if (libCommentItem != null) {
            fileList.addAll(libCommentItem.getAllFileList());
        }
        if (libUserItem != null && libUserItem.avatarItem != null) {
            fileList.add(libUserItem.avatarItem);
        }
        return fileList;
    }
}
