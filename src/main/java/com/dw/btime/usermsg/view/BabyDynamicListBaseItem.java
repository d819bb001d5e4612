/*
 * Holds the display state of one baby dynamic message in a list. The constructor copies the
 * message header, subclasses then fill ownId, activity and the lists, and setBaseData derives the
 * avatar item, media items, audio data and liked state. updateBaseData repeats this on refresh,
 * rebuilding the avatar only when it changed and reusing cached files of unchanged media. The
 * current user's uid from BTEngine decides both where the avatar is read from and whether the item
 * counts as liked.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.text.TextUtils;

import com.bravero.webser.user.api.UserData;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * List item model for a baby dynamic message: the message header from UserMsg plus the baby
 * activity, the avatar and the media FileItems that the list loads.
 */
public class BabyDynamicListBaseItem extends BaseItem {
    public long uid;
    public long bid;
    public long nid;
    public long ownId;
    public long actId;
    public int msgType;
    public String logTrackInfo;
    public Date createtime;
    public String title;
    public boolean localAudio;
    public Object audioData;
    public int actType;
    public int status;
    public String ownerName;

    public boolean needTop = false;
    public boolean needBottom = true;
    public List<ActiListItem.ActCommentItem> commentList;
    public List<ActiListItem.QuickLikeItem> likeList;
    public boolean isLiked;
    public int curUserLikeType;
    public int commentNum;
    public Activity activity;
    public String content;
    public boolean hasMoreText;
    public boolean hasMoreTextInited;
    public String avatar;
    public int audioProgress;
    public boolean isUnSupportActivity;

    public BabyDynamicListBaseItem(UserMsg item, int type) {
        super(type);
        if (item != null) {
            logTrackInfo = item.getLogTrackInfo();
            if (item.getMid() != null) {
                nid = item.getMid();
            }
            // key derives from nid, so it must follow the mid read; with a null mid, nid stays 0
            // and the key is built from 0.
            key = createKey(nid);
            if (item.getUid() != null) {
                uid = item.getUid();
            }
            if (item.getCreateDate() != null) {
                createtime = item.getCreateDate();
            }
            if (item.getStatus() != null) {
                status = item.getStatus();
            }
            if (item.getMsgType() != null) {
                msgType = item.getMsgType();
            }
            // -1 marks the type as not yet set; subclasses overwrite it when they classify the
            // activity.
            actType = -1;
        }
    }

    /**
     * Builds the avatar, media file items, audio data and liked state. ownId, activity and
     * isUnSupportActivity must already be set.
     */
    public void setBaseData() {
        setAvatar(false);
        if (!isUnSupportActivity && activity != null) {
            // A null old list means no cached file is carried over on the first build.
            fileItemList = buildFileItems(null);
            updateLiked();
        }
    }

    public void updateBaseData(UserMsg item) {
        if (item != null) {
            if (item.getCreateDate() != null) {
                createtime = item.getCreateDate();
            }
            if (item.getStatus() != null) {
                status = item.getStatus();
            }
            if (item.getMsgType() != null) {
                msgType = item.getMsgType();
            }
        }
        setAvatar(true);
        updateActivityItems();
    }

    /**
     * With onlyChanged, avatarItem is rebuilt only when the looked-up avatar differs from the
     * current one.
     */
    private void setAvatar(boolean onlyChanged) {
        UserData userData;
        // The current user's own data comes from the user manager; anyone else, including ownId 0,
        // is looked up in the message manager.
        if (ownId > 0 && ownId == BTEngine.singleton().getUserMgr().getUID()) {
            userData = BTEngine.singleton().getUserMgr().getMyUserData();
        } else {
            userData = BTEngine.singleton().getMsgMgr().getMsgUserData(ownId);
        }
        String avatarNew = userData != null ? userData.getAvatar() : null;
        // On refresh an empty or unchanged avatar leaves both avatar and avatarItem as they are.
        if (onlyChanged && (TextUtils.isEmpty(avatarNew) || TextUtils.equals(avatar, avatarNew))) {
            return;
        }
        if (avatarNew != null) {
            avatar = avatarNew;
        }
        if (!TextUtils.isEmpty(avatar)) {
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            // A value containing http is used as a URL; anything else is kept as gsonData for the
            // file loader to parse.
            if (avatar.contains("http")) {
                avatarItem.url = avatar;
            } else {
                avatarItem.gsonData = avatar;
            }
        }
    }

    /**
     * Replaces fileItemList with items rebuilt from the current activity, keeping the cached file
     * of an item whose data did not change. An unsupported activity or a null one keeps the list.
     */
    protected void updateActivityItems() {
        if (!isUnSupportActivity && activity != null) {
            fileItemList = buildFileItems(fileItemList);
            updateLiked();
        }
    }

    private List<FileItem> buildFileItems(List<FileItem> oldItems) {
        List<FileItem> items = new ArrayList<FileItem>();
        List<ActivityItem> alist = activity.getItemList();
        if (alist == null) {
            return items;
        }
        // mId counts only photo and video items, so it matches positions in the old list, which
        // holds only those too.
        int mId = 0;
        // Items without a server id get negative ids counting down from -100: the first such item
        // gets -100, the second -101.
        long fId = -100L;
        for (int i = 0; i < alist.size(); i++) {
            ActivityItem aItem = alist.get(i);
            if (aItem == null || aItem.getType() == null) {
                continue;
            }
            int type = aItem.getType();
            String data = aItem.getData();
            // Audio gets no list entry; each type 2 item overwrites localAudio and audioData, so
            // the last one wins.
            if (type == 2 && data != null) {
                localAudio = ActivityMgr.isLocal(aItem);
                if (localAudio) {
                    audioData = FileDataUtils.createLocalFileData(data);
                } else {
                    audioData = FileDataUtils.createFileData(data);
                }
            }
            if ((type == 0 || type == 1) && !TextUtils.isEmpty(data)) {
                FileItem fileItem = new FileItem(itemType, mId, key);
                fileItem.local = ActivityMgr.isLocal(aItem);
                fileItem.isVideo = type == 1;
                fileItem.fitType = 1;
                if (data.contains("http")) {
                    fileItem.url = data;
                } else {
                    fileItem.gsonData = data;
                }
                if (aItem.getItemid() != null) {
                    fileItem.id = aItem.getItemid();
                } else {
                    fileItem.id = fId;
                    fId--;
                }
                // Reuse is by position: the old item at the same index passes on its cachedFile
                // only if its url or gsonData equals the new data, sparing a reload of an
                // unchanged file.
                if (oldItems != null && mId < oldItems.size()) {
                    FileItem old = oldItems.get(mId);
                    if (old != null && (data.equals(old.gsonData) || data.equals(old.url))) {
                        fileItem.cachedFile = old.cachedFile;
                    }
                }
                if (FileDataUtils.isLongImage(fileItem.gsonData, fileItem.local)) {
                    fileItem.fitType = 2;
                }
                items.add(fileItem);
                mId++;
            }
        }
        return items;
    }

    /**
     * isLiked and curUserLikeType follow the current user's like in likeList.
     */
    private void updateLiked() {
        isLiked = false;
        if (likeList != null) {
            long uid = BTEngine.singleton().getUserMgr().getUID();
            for (ActiListItem.QuickLikeItem item : likeList) {
                // The first like whose owner is the current uid decides, and curUserLikeType takes
                // its likeType.
                if (item != null && item.owner == uid) {
                    isLiked = true;
                    curUserLikeType = item.likeType;
                    break;
                }
            }
        }
    }

    public ActiListItem.ActCommentItem getCommentItem(long cid) {
        if (commentList != null) {
            for (ActiListItem.ActCommentItem commentItem : commentList) {
                if (commentItem != null && commentItem.cid == cid) {
                    return commentItem;
                }
            }
        }
        return null;
    }

    public void removeCommentItem(ActiListItem.ActCommentItem item) {
        if (commentList != null && item != null) {
            // Removes by equals on the item, so the object should come from this list, e.g. one
            // returned by getCommentItem.
            commentList.remove(item);
        }
    }

    /**
     * Same measure as the class item: content at 14 across the screen width, more text when the
     * height per allowed line exceeds 5.
     */
    public void checkTextHeight(int maxLine, Context context) {
        if (maxLine > 0) {
            int width = ScreenUtils.getScreenWidth(context);
            int height = BTViewUtils.measureTextViewHeight(context, content, 14.0F, width);
            // Float division: height 120 with maxLine 20 gives 6, above 5, so hasMoreText is true;
            // a maxLine of 0 or less changes nothing, not even hasMoreTextInited.
            hasMoreText = (float) height / maxLine > 5;
            hasMoreTextInited = true;
        }
    }
}
