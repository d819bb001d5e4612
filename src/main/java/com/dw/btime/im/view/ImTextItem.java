/*
 * Holds a text post for a list row and rebuilds its state from a Post in update: text entries go
 * into contents, and image entries become FileItems in fileItemList. updateKey passes a new key
 * down to the user item and every file item. getAllFileList gathers the images plus the avatar so
 * that all of them can be loaded.
 */
package com.dw.btime.im.view;

import android.text.TextUtils;

import com.dw.btime.community.view.CommunityUserItem;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostData;
import com.dw.btime.engine.CommunityMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImTextItem extends BaseItem {
    public long uid;
    public long pid;
    public int status;
    public Date createTime;
    public boolean isRefresh = true;
    public boolean isCollected;
    public int localState;
    public List<String> contents;
    public CommunityUserItem userItem;
    public boolean isOperate = false;
    public int singleLineHeight;
    public String content;

    public ImTextItem(int itemType, String content) {
        super(itemType);
        this.content = content;
    }

    /**
     * A null post is ignored. Most fields keep their old value when the post's getter returns
     * null, but localState and pid fall back to 0.
     */
    public void update(Post post) {
        if(post == null)
            return;
        isRefresh = true;
        if (post.getCollected() != null) {
            isCollected = post.getCollected();
        }
        if(post.getLocal() != null){
            localState = post.getLocal();
        }else{
            localState = 0;
        }
        // Both lists are emptied before they are rebuilt, so calling update again does not
        // duplicate entries.
        if (contents != null) {
            contents.clear();
        }
        if (fileItemList != null) {
            fileItemList.clear();
        }
        if (post.getCreateTime() != null) {
            createTime = post.getCreateTime();
        }

        if (post.getId() != null) {
            pid = post.getId();
        } else {
            pid = 0;
        }

        if (post.getStatus() != null) {
            status = post.getStatus();
        }

        if (post.getUid() != null) {
            uid = post.getUid();
        }

        List<PostData> list = post.getPostDataList();
        if (list != null) {
            PostData data;
            // Counts image entries only. For example, entries [text, image, null, image] produce
            // images with index 0 and 1.
            int imgIndex = 0;
            for (int i = 0; i < list.size(); i++) {
                data = list.get(i);
                // Entries with no type or empty data are skipped entirely and do not use up an
                // image index.
                if (data == null || data.getType() == null || TextUtils.isEmpty(data.getData())) {
                    continue;
                }
                int type = data.getType();
                // 0: text, 1: image
                if (type == 0) {
                    if (contents == null) {
                        contents = new ArrayList<>();
                    }
                    contents.add(data.getData());
                } else if (type == 1) {
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    // The new file item takes this item's current key, which updateKey later
                    // overwrites on every file item.
                    FileItem fileItem = new FileItem(itemType, imgIndex, key);
                    fileItem.local = CommunityMgr.isLocal(data);
                    fileItem.fitType = 2;
                    // Data that contains "http" anywhere is stored as a URL; anything else is kept
                    // as raw gsonData.
                    if (data.getData().contains("http")) {
                        fileItem.url = data.getData();
                    } else {
                        fileItem.gsonData = data.getData();
                    }
                    fileItemList.add(fileItem);
                    imgIndex++;
                }
            }
        }
    }

    @Override
    public void updateKey(String key) {
        super.updateKey(key);
        if (userItem != null)
            userItem.updateKey(key);
        if (fileItemList != null) {
            for (FileItem item : fileItemList) {
                if (item == null)
                    continue;
                item.key = key;
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        // A fresh list is built on each call, with the images first and the user's avatar last if
        // there is one.
        List<FileItem> list = new ArrayList<FileItem>();
        if (fileItemList != null)
            list.addAll(fileItemList);
        if (userItem != null && userItem.getAvatarItem() != null)
            list.add(userItem.getAvatarItem());
        return list;
    }

    @Override
    public FileItem getAvatarItem() {
        return userItem != null ? userItem.getAvatarItem() : null;
    }
}
