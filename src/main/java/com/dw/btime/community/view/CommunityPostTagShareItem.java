/*
 * Holds the title, description and icon for a tag share row and keeps fileItemList at exactly one
 * image item after each non-null update. The constructor simply delegates to update.
 */
package com.dw.btime.community.view;

import android.text.TextUtils;

import com.dw.btime.dto.community.PostTagShareItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;

public class CommunityPostTagShareItem extends BaseItem {

    private String  title;
    private String  des;
    private String  shareIcon;

    public CommunityPostTagShareItem(int itemType,PostTagShareItem postTagShareItem) {
        super(itemType);
        update(postTagShareItem);
    }

    public void update(PostTagShareItem postTagShareItem){

        // A null source leaves all fields and the existing file item untouched.
        if (postTagShareItem == null){
            return;
        }

        // Clearing first stops repeated updates from piling up items.
        if (fileItemList != null){
            fileItemList.clear();
        }

        title = postTagShareItem.getTitle();
        des = postTagShareItem.getDes();
        shareIcon = postTagShareItem.getShareIcon();

        // The file item is added even when shareIcon is empty, in which case neither url nor
        // gsonData is set; a value containing "http" becomes url, anything else gsonData.
        FileItem fileItem = new FileItem(itemType, 0, 1, key);
        if (!TextUtils.isEmpty(shareIcon)) {
            if (shareIcon.contains("http")) {
                fileItem.url = shareIcon;
            } else {
                fileItem.gsonData = shareIcon;
            }
        }

        if (fileItemList == null){
            fileItemList = new ArrayList<>();
        }
        fileItemList.add(fileItem);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getShareIcon() {
        return shareIcon;
    }

    public void setShareIcon(String shareIcon) {
        this.shareIcon = shareIcon;
    }
}
