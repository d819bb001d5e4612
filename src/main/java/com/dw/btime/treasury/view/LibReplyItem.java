/*
 * Models one reply under a library comment. The constructor and update copy ids, counters and the
 * body string from a LibraryReply, then look up both the author (uid) and the addressee (uidTo) in
 * the community manager's user cache. The cached author becomes a LibUserItem that supplies the
 * avatar, and both display names fall back to cached users when the reply leaves them empty.
 * updateKey forwards the key to the author item.
 */
package com.dw.btime.treasury.view;

import android.text.TextUtils;

import com.dw.btime.dto.community.User;
import com.dw.btime.dto.library.LibraryReply;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.Date;

public class LibReplyItem extends BaseItem {
    public int itemId;
    public int libType;
    public long uid;
    public LibUserItem libUserItem;
    public long replyId;
    public long commentId;
    public long replyTo;
    public int status;
    public long uidTo;
    public String userName;
    public String userToName;
    public String data;
    public Date createTime;
    /**
     * A missing id leaves replyId at 0 and the key at createKey(0). Unlike LibCommentItem, the
     * author item is not re-keyed here, so its avatar keeps the key built from the uid until
     * updateKey is called.
     */
    public LibReplyItem(int itype, LibraryReply reply) {
        super(itype);
        if (reply != null) {
            if (reply.getId() != null) {
                replyId = reply.getId();
            }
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

            User user = BTEngine.singleton().getCommunityMgr().getUserInCache(uid);
            if (user != null) {
                libUserItem = new LibUserItem(itype, user);
            }
            data = reply.getData();
            userName = reply.getUserName();
            userToName = reply.getUserToName();
            // An empty userName takes the cached author's display name. An empty userToName
            // triggers a second cache lookup by uidTo, which is 0 when the reply had none. If
            // neither user is cached, the names stay as the reply gave them.
            if (TextUtils.isEmpty(userName) && user != null) {
                userName = user.getDisplayName();
            }
            if (TextUtils.isEmpty(userToName)) {
                User userTo = BTEngine.singleton().getCommunityMgr().getUserInCache(uidTo);
                if (userTo != null) {
                    userToName = userTo.getDisplayName();
                }
            }
        }
    }

    /**
     * Copies the same fields as the constructor, but the key is not recomputed. The author item is
     * replaced when the uid changed and updated in place otherwise. The names are re-read from the
     * reply on every call before the fallbacks run.
     */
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

            User user = BTEngine.singleton().getCommunityMgr().getUserInCache(uid);
            if (user != null) {
                if (libUserItem == null || libUserItem.uid != uid) {
                    libUserItem = new LibUserItem(itemType, user);
                } else {
                    libUserItem.update(user);
                }
            }
            data = reply.getData();
            userName = reply.getUserName();
            userToName = reply.getUserToName();
            if (TextUtils.isEmpty(userName) && user != null) {
                userName = user.getDisplayName();
            }
            if (TextUtils.isEmpty(userToName)) {
                User userTo = BTEngine.singleton().getCommunityMgr().getUserInCache(uidTo);
                if (userTo != null) {
                    userToName = userTo.getDisplayName();
                }
            }
        }
    }
    @Override
    public void updateKey(String key) {
        super.updateKey(key);
        if (libUserItem != null) {
            libUserItem.updateKey(key);
        }
    }

    /**
     * Returns null when the author is not cached or has no avatar.
     */
    @Override
    public FileItem getAvatarItem() {
        if (libUserItem != null) {
            return libUserItem.getAvatarItem();
        }
        return null;
    }
}
