/*
 * Turns one favorite from IMMessageCollection into a list row. update sets the id and key, the
 * type, the time and the content, then rebuilds the media list from scratch. Images and videos use
 * the content itself as the file source; share cards parse it as JSON and use their thumbnail.
 * Other types keep no file. The layout flags reset only when the content text changes.
 */
package com.dw.btime.im.view;

import android.text.TextUtils;

import com.dw.btime.dto.im.IMMessageCollection;
import com.dw.btime.im.structv1.IMShareV1;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Date;

/**
 * List row for one favorite message. msgType follows the collection type: 1 text, 2 image,
 * 3 voice, 6 video, 7 share card.
 */
public class IMCollectionItem extends BaseItem {
    public long mid;
    public int msgType;
    public String content;
    public Date addTime;
    public String screenName;
    public String roomTitle;
    public IMShareV1.IMShareDataV1 shareData;
    public int audioState;
    public int singleLineHeight;
    public boolean isInited;
    public boolean canFullText;
    public boolean isFullText;

    public IMCollectionItem(int itemType, IMMessageCollection collection) {
        super(itemType);
        update(collection);
    }

    public void update(IMMessageCollection collection) {
        if (collection == null) {
            return;
        }
        mid = collection.getMid() != null ? collection.getMid() : 0;
        key = createKey(mid);
        // A missing type falls back to 1, so the row is drawn as text.
        msgType = collection.getType() != null ? collection.getType() : 1;
        if (collection.getUpdateTime() != null) {
            addTime = new Date(collection.getUpdateTime());
        }
        String old = content;
        content = collection.getContent();
        // isInited and isFullText are cleared only when the content changes, so a refresh with the
        // same text keeps the expanded state.
        if (!TextUtils.equals(old, content)) {
            isInited = false;
            isFullText = false;
        }
        // Cleared first, so a favorite whose content became empty or changed type keeps no stale
        // image or card.
        fileItemList = null;
        shareData = null;
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (msgType == 2 || msgType == 6) {
            FileItem fileItem = new FileItem(itemType, 0, key);
            fileItem.fitType = 2;
            fileItem.isVideo = msgType == 6;
            setSource(fileItem, content);
            fileItemList = new ArrayList<>();
            fileItemList.add(fileItem);
        } else if (msgType == 7) {
            try {
                // A parse failure is only logged; shareData stays null and the card gets no
                // thumbnail.
                shareData = GsonUtil.createGson().fromJson(content, IMShareV1.IMShareDataV1.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (shareData != null && !TextUtils.isEmpty(shareData.shareThumb)) {
                FileItem fileItem = new FileItem(itemType, 0, key);
                fileItem.fitType = 2;
                setSource(fileItem, shareData.shareThumb);
                fileItemList = new ArrayList<>();
                fileItemList.add(fileItem);
            }
        }
    }

    private static void setSource(FileItem fileItem, String location) {
        if (location.contains("http")) {
            fileItem.url = location;
        } else {
            fileItem.gsonData = location;
        }
    }
}
