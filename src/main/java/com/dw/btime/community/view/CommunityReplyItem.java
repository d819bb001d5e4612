/*
 * Maps a Reply DTO into a list item, copying nullable boxed fields into primitives and filling
 * missing user names from the community manager's user cache. The constructor and update share
 * this mapping. The constructor also derives the item key from the reply id; update keeps the
 * existing key and reuses the cached user item when its uid still matches.
 */
package com.dw.btime.community.view;

import android.text.TextUtils;

import com.dw.btime.dto.community.Reply;
import com.dw.btime.dto.community.User;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.Date;

public class CommunityReplyItem extends BaseItem {
    public long replyId;
    public long replyTo;
    public long uid;
    public long commentId;
    public long uidTo;
    public Date createTime;
    public Date babyBirthday;
    public int status;
    public int babyType;
    public String data;

    public CommunityUserItem userItem;
    public String userName;
    public String userToName;

    public CommunityReplyItem(int type, Reply reply) {
        super(type);
        // A null reply leaves every field at its default and no key is assigned here.
        if (reply == null) {
            return;
        }

        babyBirthday = reply.getBabyBirthday();
        if (reply.getBabyType() != null) {
            babyType = reply.getBabyType();
        }
        if (reply.getId() != null) {
            replyId = reply.getId();
        }
        // The key comes from replyId after it is read; a reply with no id gives createKey(0).
        key = createKey(replyId);
        if (reply.getReplyTo() != null) {
            replyTo = reply.getReplyTo();
        }
        if (reply.getUid() != null) {
            uid = reply.getUid();
        }
        if (reply.getCommentId() != null) {
            commentId = reply.getCommentId();
        }
        if (reply.getUidTo() != null) {
            uidTo = reply.getUidTo();
        }
        if (reply.getCreateTime() != null) {
            createTime = reply.getCreateTime();
        }

        if (reply.getStatus() != null) {
            status = reply.getStatus();
        }

        // The lookup uses the uid just copied; on a cache miss userItem stays null, and
        // getAvatarItem then returns null.
        User user = BTEngine.singleton().getCommunityMgr().getUserInCache(uid);
        if (user != null) {
            // The user item shares this reply's key.
            userItem = new CommunityUserItem(type, user, key);
        }

        userName = reply.getUserName();
        userToName = reply.getUserToName();
        // A name from the reply takes priority; the cached display name is used only when the
        // reply's name is empty.
        if (TextUtils.isEmpty(userName) && user != null) {
            userName = user.getDisplayName();
        }
        if (TextUtils.isEmpty(userToName)) {
            // With uidTo at 0 the cache lookup still runs; on a miss userToName stays empty.
            User userTo = BTEngine.singleton().getCommunityMgr().getUserInCache(uidTo);
            if (userTo != null) {
                userToName = userTo.getDisplayName();
            }
        }
        data = reply.getData();
    }

    /**
     * Ids missing from the reply are reset to 0 here, while createTime, status and babyType keep
     * their previous values. The key is not recomputed, even if replyId changes.
     */
    public void update(Reply reply) {
        if (reply == null) {
            return;
        }
        babyBirthday = reply.getBabyBirthday();
        if (reply.getBabyType() != null) {
            babyType = reply.getBabyType();
        }
        if (reply.getId() != null) {
            replyId = reply.getId();
        } else {
            replyId = 0L;
        }
        if (reply.getReplyTo() != null) {
            replyTo = reply.getReplyTo();
        } else {
            replyTo = 0L;
        }
        if (reply.getUid() != null) {
            uid = reply.getUid();
        } else {
            uid = 0L;
        }
        if (reply.getCommentId() != null) {
            commentId = reply.getCommentId();
        } else {
            commentId = 0L;
        }
        if (reply.getUidTo() != null) {
            uidTo = reply.getUidTo();
        } else {
            uidTo = 0L;
        }
        if (reply.getCreateTime() != null) {
            createTime = reply.getCreateTime();
        }

        if (reply.getStatus() != null) {
            status = reply.getStatus();
        }

        User user = BTEngine.singleton().getCommunityMgr().getUserInCache(uid);
        if (user != null) {
            // Refreshes the existing user item in place when the uid is unchanged. On a cache miss
            // the old userItem is kept even if uid changed.
            if (userItem != null && userItem.uid == uid) {
                userItem.update(user);
            } else {
                userItem = new CommunityUserItem(itemType, user, key);
            }
        }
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
        data = reply.getData();
    }

    @Override
    public void updateKey(String newKey) {
        // Passes the new key on, so the user item stays tied to this reply.
        super.updateKey(newKey);
        if (userItem != null)
            userItem.updateKey(newKey);
    }
    @Override
    public FileItem getAvatarItem(){
        if (userItem != null)
            return userItem.getAvatarItem();
        return null;
    }
}
