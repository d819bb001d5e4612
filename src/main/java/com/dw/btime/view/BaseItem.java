/*
 * Models a list item with a key, an item type, a list of FileItems and an optional avatar
 * FileItem. It also has helpers that build FileItems tagged with the item's key. The default key
 * is the current System.nanoTime() as a string, so items created one after another get different
 * keys.
 */
package com.dw.btime.view;

import android.text.TextUtils;

import com.dw.btime.module.qbb_fun.FileItem;

import java.util.ArrayList;
import java.util.List;

public class BaseItem {
    public String key;
    public int itemType;

    public List<FileItem> fileItemList;
    public FileItem avatarItem;

    public BaseItem(int itemType) {
        key = String.valueOf(System.nanoTime());
        this.itemType = itemType;
    }

    /**
     * Joins the id and the current nanoTime with an underscore; for example, qid 12 gives "12_"
     * followed by the nanosecond count.
     */
    public static String createKey(long qid){
        return String.format("%s_%s", qid, System.nanoTime());
    }

    public void updateKey(String qid){
        key = qid;
    }

    public List<FileItem> getFileItemList(){
        return fileItemList;
    }

    public FileItem getAvatarItem() {
        return avatarItem;
    }

    /**
     * Returns a new list holding the file items first and the avatar last. It is empty when both
     * are null, and changing it does not change this item's fields.
     */
    public List<FileItem> getAllFileList(){
        List<FileItem> list = new ArrayList<FileItem>();
        if(fileItemList != null){
            list.addAll(fileItemList);
        }
        if (avatarItem != null) {
            list.add(avatarItem);
        }
        return list;
    }

    /**
     * A null item is ignored. An empty or null location still adds a FileItem, with neither url
     * nor gsonData set. The list is created on first use, and a location starting with "http"
     * becomes the url.
     */
    public static void addFileItem(String location, BaseItem item, int fileItemType) {
        if(item == null){
            return;
        }
        FileItem fileItem = new FileItem(0, 0, fileItemType, item.key);
        if(!TextUtils.isEmpty(location)){
            if (location.startsWith("http")) {
                fileItem.url = location;
            } else {
                fileItem.gsonData = location;
            }
        }
        if(item.fileItemList == null){
            item.fileItemList = new ArrayList<>();
        }
        item.fileItemList.add(fileItem);
    }
}
