/*
 * Holds one subscription message for the list, copying its fields from MsgData and building
 * FileItems for the image loader. The message's own file, if any, becomes FileItem index 0. Each
 * attachment then takes the next index whether or not it has a picture, so view code can map an
 * index back to a slot. update repeats that parse for new data under the same key, and
 * getAllFileList joins the avatar item with the message files for loading.
 */
package com.dw.btime.usermsg.view;

import android.text.TextUtils;

import com.dw.btime.dto.msg.MsgAttach;
import com.dw.btime.dto.msg.MsgData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScriptionItem extends BaseItem {
    public long mid;
    public String title;
    public Date displayDate;
    public Date createDate;
    public String content;
    public String url;
    public String detail;
    /**
     * Upload state read by the views: above zero marks a local message, and 3 shows the failed
     * icon.
     */
    public int local;
    public int progress;
    public int msgType;
    public List<MsgAttach> attachList;
    public String logTrackInfo;
    public String avatar;
    public String filename;
    /**
     * Set from the main file name only; attachment FileItems are always marked non-video.
     */
    public boolean isVideo = false;

    public ScriptionItem(int itemType, long mid, MsgData msgData, int msgType, int local) {
        super(itemType);
        this.mid = mid;
        // The key is created before any FileItem because each FileItem is built with it.
        key = createKey(mid);
        this.msgType = msgType;
        this.local = local;
        if (msgData != null) {
            title = msgData.getTitle();
            displayDate = msgData.getDisplayDate();
            createDate = msgData.getCreateDate();
            content = msgData.getContent();
            url = msgData.getUrl();
            detail = msgData.getDetail();
            attachList = msgData.getAttachList();
            filename = msgData.getFile();
            int index = 0;
            if (!TextUtils.isEmpty(filename)) {
                FileItem fileItem = new FileItem(itemType, index, key);
                // Only the main file carries the local flag; attachment FileItems don't set it.
                fileItem.local = local > 0;
                fileItem.fitType = 2;
                isVideo = FileDataUtils.isVideo(filename);
                fileItem.isVideo = isVideo;
                // A name containing "http" is stored as the URL; anything else is stored as
                // gsonData instead.
                if (filename.contains("http")) {
                    fileItem.url = filename;
                } else {
                    fileItem.gsonData = filename;
                }
                if (fileItemList == null) {
                    fileItemList = new ArrayList<FileItem>();
                }
                fileItemList.add(fileItem);
                index++;
            }
            if (attachList != null) {
                MsgAttach attach;
                // Example with a file and attachments [picture, no picture, picture]: the
                // FileItems get indices 0, 1 and 3, and index 2 has no FileItem.
                for (int i = 0; i < attachList.size(); i++) {
                    attach = attachList.get(i);
                    // every attach takes an index, with or without a picture
                    if (attach != null && !TextUtils.isEmpty(attach.getPicture())) {
                        FileItem fileItem = new FileItem(itemType, index, key);
                        fileItem.fitType = 2;
                        fileItem.isVideo = false;
                        if (attach.getPicture().contains("http")) {
                            fileItem.url = attach.getPicture();
                        } else {
                            fileItem.gsonData = attach.getPicture();
                        }
                        index++;
                        if (fileItemList == null) {
                            fileItemList = new ArrayList<FileItem>();
                        }
                        fileItemList.add(fileItem);
                    } else {
                        index++;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the fields and file items from new data while keeping mid, key, itemType and local.
     * isVideo changes only when the new data has a file name, and a null msgData leaves everything
     * as is.
     */
    public void update(MsgData msgData) {
        if (msgData != null) {
            title = msgData.getTitle();
            displayDate = msgData.getDisplayDate();
            createDate = msgData.getCreateDate();
            content = msgData.getContent();
            url = msgData.getUrl();
            detail = msgData.getDetail();
            attachList = msgData.getAttachList();
            filename = msgData.getFile();
            if (fileItemList != null) {
                // Old file items are dropped before rebuilding, so entries are not duplicated and
                // numbering starts again from 0.
                fileItemList.clear();
            }
            int index = 0;
            if (!TextUtils.isEmpty(filename)) {
                FileItem fileItem = new FileItem(itemType, index, key);
                fileItem.local = local > 0;
                fileItem.fitType = 2;
                isVideo = FileDataUtils.isVideo(filename);
                fileItem.isVideo = isVideo;
                if (filename.contains("http")) {
                    fileItem.url = filename;
                } else {
                    fileItem.gsonData = filename;
                }
                if (fileItemList == null) {
                    fileItemList = new ArrayList<FileItem>();
                }
                fileItemList.add(fileItem);
                index++;
            }

            if (attachList != null) {
                MsgAttach attach;
                for (int i = 0; i < attachList.size(); i++) {
                    attach = attachList.get(i);
                    if (attach != null && !TextUtils.isEmpty(attach.getPicture())) {
                        FileItem fileItem = new FileItem(itemType, index, key);
                        fileItem.fitType = 2;
                        fileItem.isVideo = false;
                        if (attach.getPicture().contains("http")) {
                            fileItem.url = attach.getPicture();
                        } else {
                            fileItem.gsonData = attach.getPicture();
                        }
                        index++;
                        if (fileItemList == null) {
                            fileItemList = new ArrayList<FileItem>();
                        }
                        fileItemList.add(fileItem);
                    } else {
                        index++;
                    }
                }
            }
        }
    }

    /**
     * The avatar FileItem also uses index 0 but is flagged isAvatar; an empty url leaves any
     * existing avatar unchanged.
     */
    public void addAvatar(String url) {
        if (TextUtils.isEmpty(url)) return;
        avatar = url;
        avatarItem = new FileItem(itemType, 0, key);
        avatarItem.fitType = 2;
        avatarItem.isAvatar = true;
        if (url.contains("http")) {
            avatarItem.url = url;
        } else {
            avatarItem.gsonData = url;
        }
    }

    public void updateAvatar(String url) {
        if (TextUtils.isEmpty(url)) return;
        // A new FileItem is made only when the url differs, so an unchanged avatar keeps its
        // existing item and any state on it.
        if (!TextUtils.equals(url, avatar)) {
            avatar = url;
            avatarItem = new FileItem(itemType, 0, key);
            avatarItem.fitType = 2;
            avatarItem.isAvatar = true;
            if (url.contains("http")) {
                avatarItem.url = url;
            } else {
                avatarItem.gsonData = url;
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        // Returns a new list on each call, with the avatar first and then the file items; the
        // FileItem objects themselves are shared, not copied.
        List<FileItem> allItemList = new ArrayList<>();
        if (avatarItem != null) {
            allItemList.add(avatarItem);
        }
        if (fileItemList != null) {
            allItemList.addAll(fileItemList);
        }
        return allItemList;
    }
}
