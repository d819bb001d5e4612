/*
 * Models one reply in a comment thread, built from a LibraryReply and enriched from the treasury
 * manager's user cache. Boxed ids and counts are copied with null checks, and the author's cached
 * UserData becomes a LibUserItem that supplies the avatar. Missing author and target names are
 * filled from cached screen names. update repeats the same steps in place and reuses the
 * LibUserItem when it belongs to the same uid. updateKey and getAvatarItem pass through to that
 * LibUserItem.
 */
package com.dw.btime.treasury.view;

import android.text.TextUtils;

import com.dw.btime.dto.library.LibraryReply;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.Date;

public class TreasuryReplyItem extends BaseItem {
    public long replyId;
    public int status;
    public long commentId;
    public long uid;
    public long uidTo;
    public long replyTo;
    public int itemId;
    public int libType;
    public Date createTime;
    public LibUserItem libUserItem;
    public String data;
    public String userName;
    public String userToName;

    public TreasuryReplyItem(int viewType, LibraryReply reply) {
        super(viewType);
        if (reply != null) {
            if (reply.getId() != null) {
                replyId = reply.getId();
            }
            // The key is derived from replyId, so it must follow the id read; a reply without an
            // id gets createKey(0).
            key = createKey(replyId);
            if (reply.getStatus() != null) {
                status = reply.getStatus();
            }
            if (reply.getCommentId() != null) {
                commentId = reply.getCommentId();
            }
            if (reply.getUid() != null) {
                uid = reply.getUid();
            }
            if (reply.getUidTo() != null) {
                uidTo = reply.getUidTo();
            }
            if (reply.getReplyTo() != null) {
                replyTo = reply.getReplyTo();
            }
            if (reply.getItemId() != null) {
                itemId = reply.getItemId();
            }
            if (reply.getItemType() != null) {
                libType = reply.getItemType();
            }
            if (reply.getCreateTime() != null) {
                createTime = reply.getCreateTime();
            }
            // The lookup uses the uid just copied, or 0 if it was missing. If the user is not
            // cached, libUserItem stays null and getAvatarItem returns null.
            UserData userData = BTEngine.singleton().getTreasuryMgr().getUserInCache(uid);
            if(userData != null){
                libUserItem = new LibUserItem(viewType, userData);
            }
            data = reply.getData();
            userName = reply.getUserName();
            userToName = reply.getUserToName();
            // A name sent with the reply wins; the cached screen name is used only when it is
            // empty and the author is cached.
            if(TextUtils.isEmpty(userName) && userData != null){
                userName = userData.getScreenName();
            }
            // The target user is looked up separately by uidTo; if that user is not cached either,
            // userToName stays empty or null.
            if(TextUtils.isEmpty(userToName)){
                UserData userDataTo = BTEngine.singleton().getTreasuryMgr().getUserInCache(uidTo);
                if(userDataTo != null){
                    userToName = userDataTo.getScreenName();
                }
            }
        }
    }

    public void update(LibraryReply reply) {
        if (reply != null) {
            if (reply.getId() != null) {
                replyId = reply.getId();
            }
            if (reply.getStatus() != null) {
                status = reply.getStatus();
            }
            if (reply.getCommentId() != null) {
                commentId = reply.getCommentId();
            }
            if (reply.getUid() != null) {
                uid = reply.getUid();
            }
            if (reply.getUidTo() != null) {
                uidTo = reply.getUidTo();
            }
            if (reply.getReplyTo() != null) {
                replyTo = reply.getReplyTo();
            }
            if (reply.getItemId() != null) {
                itemId = reply.getItemId();
            }
            if (reply.getItemType() != null) {
                libType = reply.getItemType();
            }
            if (reply.getCreateTime() != null) {
                createTime = reply.getCreateTime();
            }
            UserData userData = BTEngine.singleton().getTreasuryMgr().getUserInCache(uid);
            if(userData != null){
                // The existing LibUserItem is refreshed only if it is for the same uid; otherwise
                // a new one replaces it. When the author is not cached, the old LibUserItem is
                // kept as is.
                if(libUserItem != null && libUserItem.uid == uid){
                    libUserItem.update(userData);
                }else{
                    libUserItem = new LibUserItem(itemType, userData);
                }
            }
            data = reply.getData();
            // Unlike the numeric fields, the names are overwritten even with null and then
            // refilled from the cache by the same fallback as the constructor.
            userName = reply.getUserName();
            userToName = reply.getUserToName();
            if(TextUtils.isEmpty(userName) && userData != null){
                userName = userData.getScreenName();
            }
            if(TextUtils.isEmpty(userToName)){
                UserData userDataTo = BTEngine.singleton().getTreasuryMgr().getUserInCache(uidTo);
                if(userDataTo != null){
                    userToName = userDataTo.getScreenName();
                }
            }
        }
    }

    @Override
    public void updateKey(String key) {
        super.updateKey(key);
        if(libUserItem != null){
            libUserItem.updateKey(key);
        }
    }

    @Override
    public FileItem getAvatarItem() {
        if (libUserItem != null) {
            return libUserItem.getAvatarItem();
        }
        return null;
    }

}
