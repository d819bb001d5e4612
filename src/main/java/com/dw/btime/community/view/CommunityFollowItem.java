/*
 * Builds a follow-notification list item keyed by the message nid, with the follow time, the
 * followed baby's birthday and type, and the followed uid. The user details come from the
 * community manager's user cache, looked up by that uid.
 */
package com.dw.btime.community.view;

import com.dw.btime.dto.community.User;
import com.bravero.webser.msg.api.MsgCommunityFollow;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommunityFollowItem extends BaseItem {
    public long nid;

    public Date followBabyBirthDay;

    public int followBabyType;

    public long followUid;
    public Date createTime;

    public boolean first;

    public CommunityUserItem userItem;

    public String logTrackInfo;

    public CommunityFollowItem(int viewType, MsgCommunityFollow msgCommunityFollow, long nid) {
        super(viewType);
        this.nid = nid;
        // Key is fixed from nid here; update does not change it.
        key = createKey(nid);
        if (msgCommunityFollow != null) {
            followBabyBirthDay = msgCommunityFollow.getBabyBirthday();
            if (msgCommunityFollow.getBabyType() != null) {
                // A null baby type keeps the default 0, and in update the previous value.
                followBabyType = msgCommunityFollow.getBabyType();
            }
            if (msgCommunityFollow.getFollowUid() != null) {
                // A missing uid becomes 0 and is still used for the cache lookup below.
                followUid = msgCommunityFollow.getFollowUid();
            } else {
                followUid = 0;
            }
            if (msgCommunityFollow.getFollowTime() != null) {
                createTime = msgCommunityFollow.getFollowTime();
            }
            // Only users already in the cache get a userItem. Otherwise it stays null and
            // getAllFileList returns an empty list.
            User followUser = BTEngine.singleton().getCommunityMgr().getUserInCache(followUid);
            if (followUser != null) {
                userItem = new CommunityUserItem(viewType, followUser, key);
            }
        }

    }

    public void update(MsgCommunityFollow msgCommunityFollow) {
        if (msgCommunityFollow != null) {
            // The birthday is overwritten even with null, unlike the type and time fields, which
            // keep old values when null.
            followBabyBirthDay = msgCommunityFollow.getBabyBirthday();
            if (msgCommunityFollow.getBabyType() != null) {
                followBabyType = msgCommunityFollow.getBabyType();
            }
            if (msgCommunityFollow.getFollowUid() != null) {
                followUid = msgCommunityFollow.getFollowUid();
            } else {
                followUid = 0;
            }
            if (msgCommunityFollow.getFollowTime() != null) {
                createTime = msgCommunityFollow.getFollowTime();
            }
            User followUser = BTEngine.singleton().getCommunityMgr().getUserInCache(followUid);
            // If the user is no longer in the cache, the existing userItem is kept as it was.
            if (followUser != null) {
                if (userItem == null) {
                    userItem = new CommunityUserItem(itemType, followUser, key);
                } else {
                    userItem.update(followUser);
                }
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileList = new ArrayList<FileItem>();
        if (userItem != null && userItem.avatarItem != null) {
            fileList.add(userItem.avatarItem);
        }
        return fileList;
    }


}
