/*
 * Holds the display state of one class-dynamic message row, built from a UserMsg and turned into
 * avatar and media FileItems for image loading. The constructor copies the message fields.
 * Subclasses then set activity, actType and ownId and call setBaseData to build the items. Later
 * calls to updateBaseData refresh the message fields and the avatar, then rebuild the file items
 * through updateActivityItems, which reuses cached files whose data is unchanged. getAllFileList
 * hands the media items and the avatar to image loading, and checkTextHeight decides whether the
 * content text is long enough to collapse.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.text.TextUtils;

import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.dto.msg.model.UserMsg;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.litclass.view.CommentItem;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.litclass.view.QuickLikeItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClassDynamicListBaseItem extends BaseItem{
    public long uid;
    public long cid;
    /**
     * Message id from UserMsg.getMid and the seed of key; it stays 0 when the message has no id.
     */
    public long nid;
    /**
     * User whose avatar is shown: when it equals the current user's id, local user data is read,
     * otherwise message user data; a value of 0 or less always takes the message path.
     */
    public long ownId;
    public long actId;
    public int msgType;
    public String logTrackInfo;
    public Date createtime;
    public String title;
    public boolean localAudio;
    /**
     * Audio descriptor from the last type-2 activity item, built as local or remote file data
     * according to localAudio.
     */
    public Object audioData;
    /**
     * File items are built only when LitActivityItem.isUnKnowLitAct does not reject this value.
     */
    public int actType;
    public int status;
    public String ownerName;

    public long inviterUid;
    public String inviterName;
    public boolean needTop = false;
    public boolean needBottom = true;
    public List<CommentItem> commentList;
    public List<QuickLikeItem> likeList;
    public boolean isLiked; //是否赞过
    public int commentNum;
    public Activity activity;
    public String content;
    public boolean hasMoreText;
    /**
     * Set once checkTextHeight has run with a positive line count; before that, hasMoreText has
     * not been computed.
     */
    public boolean hasMoreTextInited;
    public int singleLineHeight;
    public Parent parent;
    public Teacher teacher;
    public String avatar;
    public int audioProgress;

    /**
     * Copies only the message fields that are non-null. A null message leaves every field at its
     * Java default, including actType at 0 instead of -1.
     */
    public ClassDynamicListBaseItem(UserMsg item, int type) {
        super(type);
        if(item != null) {
            logTrackInfo = item.getLogTrackInfo();
            if(item.getMid() != null){
                nid = item.getMid();
            }
            // The key is derived as soon as nid is read, and the avatar and media FileItems built
            // later are all created with it.
            key = createKey(nid);

            if(item.getUid() != null){
                uid = item.getUid();
            }
            if(item.getCreateDate() != null){
                createtime = item.getCreateDate();
            }
            if(item.getStatus() != null){
                status = item.getStatus();
            }
            if(item.getMsgType() != null){
                msgType = item.getMsgType();
            }
            actType = -1;
        }
    }

    /**
     * Builds avatarItem and the media FileItems. ownId, activity and actType must already be set,
     * since each of them steers what gets built.
     */
    public void setBaseData(){
        isLiked = false;
        UserData userData = null;
        if(ownId > 0 && ownId == BTEngine.singleton().getUserMgr().getUID()) {
            userData = BTEngine.singleton().getUserMgr().getMyUserData();
        }else {
            userData = BTEngine.singleton().getMsgMgr().getMsgUserData(ownId);
        }
        // The avatar field keeps its earlier value when the user data has none.
        if(userData != null && userData.getAvatar() != null) {
            avatar = userData.getAvatar();
        }

        if(!TextUtils.isEmpty(avatar)) {
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            // A value containing "http" is taken as a direct URL; anything else is stored as
            // gsonData instead.
            if (avatar.contains("http")) {
                avatarItem.url = avatar;
            } else {
                avatarItem.gsonData = avatar;
            }
        }

        if(!LitActivityItem.isUnKnowLitAct(actType) && activity != null) {
            // Existing items are kept, and new ones are appended after them.
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            }

            List<ActivityItem> alist = activity.getItemList();
            if (alist != null && !alist.isEmpty()) {
                ActivityItem aItem;
                int mId = 0;
                FileItem fileItem;
                String data = "";
                // Items without a server id get negative ids counting down from -100; the first
                // two such items get -100 and -101, so they stay distinct from each other.
                long fId = -100L;
                for (int i = 0; i < alist.size(); i++) {
                    aItem = alist.get(i);
                    if (aItem == null)
                        continue;
                    // When several type-2 items exist, the last one wins.
                    if (aItem.getType() != null && aItem.getType() == 2
                            && aItem.getData() != null) {
                        data = aItem.getData();
                        localAudio = LitClassMgr.isLocal(aItem);
                        if (localAudio) {
                            audioData = FileDataUtils.createLocalFileData(data);
                        } else {
                            audioData = FileDataUtils.createFileData(data);
                        }
                    }

                    // Types 0 and 1 become FileItems. mId counts every such item, even one with
                    // empty data, so each FileItem index follows the item's position among media
                    // items.
                    if (isMediaItem(aItem)) {
                        data = "";
                        if (aItem.getData() != null) {
                            data = aItem.getData();
                        }
                        if (!TextUtils.isEmpty(data)) {
                            fileItem = new FileItem(itemType, mId, key);
                            fileItem.local = LitClassMgr.isLocal(aItem);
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
                            // fitType 1 is the default; 2 is chosen when FileDataUtils reports a
                            // long image.
                            if (FileDataUtils.isLongImage(fileItem.gsonData, fileItem.local)) {
                                fileItem.fitType = 2;
                            }
                            fileItemList.add(fileItem);
                        }
                        mId++;
                    }
                }
            }

            // isLiked becomes true only if some like in likeList belongs to the current user. It
            // stays false when the activity is missing or its type is unknown, because the reset
            // at the top always runs.
            if (likeList != null) {
                for (QuickLikeItem item:likeList) {
                    if(item != null) {
                        if (item.owner == BTEngine.singleton().getUserMgr().getUID()) {
                            isLiked = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Overwrites only the non-null message fields and leaves uid, nid and key as first set. It
     * then refreshes the avatar and the media items.
     */
    public void updateBaseData(UserMsg item) {
        if(item != null) {
            if (item.getCreateDate() != null) {
                createtime = item.getCreateDate();
            }
            if (item.getStatus() != null) {
                status = item.getStatus();
            }
            if(item.getMsgType() != null){
                msgType = item.getMsgType();
            }
        }
        updateAvatar();
    }

    /**
     * Replaces avatarItem only when the fresh avatar is non-empty and differs from the current
     * one, so an unchanged avatar keeps its existing FileItem. The media items are rebuilt in
     * every case.
     */
    private void updateAvatar(){
        isLiked = false;
        UserData userData = null;
        if(ownId > 0 && ownId == BTEngine.singleton().getUserMgr().getUID()) {
            userData = BTEngine.singleton().getUserMgr().getMyUserData();
        }else {
            userData = BTEngine.singleton().getMsgMgr().getMsgUserData(ownId);
        }
        String avatarNew = null;
        if(userData != null) {
            avatarNew = userData.getAvatar();
        }
        if (!TextUtils.isEmpty(avatarNew) && !TextUtils.equals(avatar, avatarNew)) {
            avatar = avatarNew;

            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            if (avatar.contains("http")) {
                avatarItem.url = avatar;
            } else {
                avatarItem.gsonData = avatar;
            }
        }

        updateActivityItems();
    }

    /**
     * Rebuilds fileItemList as a new list, so stale items disappear. For each media item, the old
     * FileItem at the same activity-list index i is compared by its gsonData, or by its url when
     * gsonData is empty, against the new data string.
     */
    protected void updateActivityItems() {
        if(!LitActivityItem.isUnKnowLitAct(actType) && activity != null) {
            List<FileItem> savedItems = new ArrayList<FileItem>();
            List<ActivityItem> alist = activity.getItemList();
            if (alist != null && !alist.isEmpty()) {
                ActivityItem aItem;
                int mId = 0;
                FileItem fileItem, saveItem;
                String data = "", savedData;
                long fId = -100L;
                for (int i = 0; i < alist.size(); i++) {
                    aItem = alist.get(i);
                    if (aItem == null)
                        continue;
                    if (aItem.getType() != null && aItem.getType() == 2
                            && aItem.getData() != null) {
                        data = aItem.getData();
                        localAudio = LitClassMgr.isLocal(aItem);
                        if (localAudio) {
                            audioData = FileDataUtils.createLocalFileData(data);
                        } else {
                            audioData = FileDataUtils.createFileData(data);
                        }
                    }

                    if (isMediaItem(aItem)) {
                        saveItem = null;
                        if (fileItemList != null && i < fileItemList.size()) {
                            saveItem = fileItemList.get(i);
                        }
                        savedData = "";
                        if (saveItem != null) {
                            if (!TextUtils.isEmpty(saveItem.gsonData)) {
                                savedData = saveItem.gsonData;
                            } else if (!TextUtils.isEmpty(saveItem.url)) {
                                savedData = saveItem.url;
                            }
                        }
                        fileItem = new FileItem(itemType, mId, key);
                        fileItem.fitType = 1;
                        fileItem.local = LitClassMgr.isLocal(aItem);
                        data = "";
                        if (aItem.getData() != null) {
                            data = aItem.getData();
                        }
                        if (data.contains("http")) {
                            fileItem.url = data;
                        } else {
                            fileItem.gsonData = data;
                        }
                        // Example: if the old item at position 0 held gsonData X and the new item
                        // 0 has data X, the new FileItem reuses the old cachedFile; any change in
                        // data drops it.
                        if (saveItem != null && !TextUtils.isEmpty(data)) {
                            if (data.equals(savedData)) {
                                fileItem.cachedFile = saveItem.cachedFile;
                            }
                        }
                        if (aItem.getItemid() != null) {
                            fileItem.id = aItem.getItemid();
                        } else {
                            fileItem.id = fId;
                            fId--;
                        }
                        if (FileDataUtils.isLongImage(fileItem.gsonData, fileItem.local)) {
                            fileItem.fitType = 2;
                        }
                        savedItems.add(fileItem);
                        mId++;
                    }
                }
            }
            // The swap happens only for a known activity type with a non-null activity; otherwise
            // the old list stays in place.
            fileItemList = savedItems;

            if (likeList != null) {
                for (QuickLikeItem item:likeList) {
                    if(item != null) {
                        if (item.owner == BTEngine.singleton().getUserMgr().getUID()) {
                            isLiked = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans linearly for the first comment whose cid matches; the parameter hides the class's own
     * cid field. Returns null when the list is null or nothing matches.
     */
    public CommentItem getCommentItem(long cid){
        if(commentList != null) {
            for (CommentItem commentItem:commentList) {
                if(commentItem != null) {
                    if (commentItem.cid == cid) {
                        return commentItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Removes the first element equal to item, as List.remove(Object) does; a null list or a null
     * argument does nothing.
     */
    public void removeCommentItem(CommentItem item){
        if(commentList != null && item != null) {
            commentList.remove(item);
        }
    }

    /**
     * True only for types 0 and 1; a null item or a null type gives false.
     */
    private boolean isMediaItem(ActivityItem item) {
        return item != null && item.getType() != null && (item.getType() == 0
                || item.getType() == 1);
    }

    /**
     * Returns a new list with the media items first and the avatar last, so changing that list
     * leaves fileItemList untouched.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileItems = new ArrayList<FileItem>();
        if (fileItemList != null) {
            fileItems.addAll(fileItemList);
        }
        if (avatarItem != null) {
            fileItems.add(avatarItem);
        }
        return fileItems;
    }

    /**
     * Measures content at screen width with text size 14.0F and marks it long when the height per
     * allowed line exceeds 5. For maxLine 3, a height of 18 gives 6 and sets hasMoreText, while 15
     * gives exactly 5 and clears it. A maxLine of zero or less changes nothing.
     */
    public void checkTextHeight(int maxLine, Context context){
        if(maxLine > 0){
            int width = ScreenUtils.getScreenWidth(context);
            int height = BTViewUtils.measureTextViewHeight(context, content, 14.0F, width);
            if((float)height  / maxLine > 5) {
                hasMoreText = true;
            }else{
                hasMoreText = false;
            }
            hasMoreTextInited = true;
        }
    }
}
