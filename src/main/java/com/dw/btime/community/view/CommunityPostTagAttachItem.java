/*
 * Turns a PostTagAttachItem into a display item. It copies the item's text fields and recommender
 * id, wraps the recommend user in a PostTagBrandUserItem, and builds FileItems for the picture
 * and, for item type 5, for a video taken from the url. update refreshes only part of this state.
 */
package com.dw.btime.community.view;

import android.text.TextUtils;

import com.dw.btime.community.posttag.items.PostTagBrandUserItem;
import com.dw.btime.dto.community.PostTagAttachItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;

public class CommunityPostTagAttachItem extends BaseItem {
    public String logTrackInfo;
    public String des;
    public String pic;
    public String title;
    public String url;
    public long recommendUid;

    public PostTagBrandUserItem mBrandUserItem;
    public FileItem videoItem;

    /**
     * A null input leaves every field at its default and fileItemList unset.
     */
    public CommunityPostTagAttachItem(int itemType, PostTagAttachItem postTagAttachItem) {
        super(itemType);
        if (postTagAttachItem != null) {
            logTrackInfo = postTagAttachItem.getLogTrackInfo();
            des = postTagAttachItem.getDes();
            pic = postTagAttachItem.getPic();
            title = postTagAttachItem.getTitle();
            url = postTagAttachItem.getUrl();

            if (postTagAttachItem.getRecommendUid() != null) {
                recommendUid = postTagAttachItem.getRecommendUid();
            }
            // Created whenever the input is non-null, even when getRecommendUser returns null.
            mBrandUserItem = new PostTagBrandUserItem(postTagAttachItem.getRecommendUser(), itemType);


            // item type 5 carries a video in its url
            if (itemType == 5 && !TextUtils.isEmpty(url)) {
                videoItem = new FileItem(itemType, 0, key);
                if (url.contains("http")) {
                    videoItem.url = url;
                } else {
                    videoItem.gsonData = url;
                }
            }
            // fileItemList is created only for a non-empty pic and then holds exactly one item.
            if (!TextUtils.isEmpty(pic)) {
                fileItemList = new ArrayList<>();
                FileItem fileItem = new FileItem(itemType, 0, 2, key);
                if (pic.contains("http")) {
                    fileItem.url = pic;
                } else {
                    fileItem.gsonData = pic;
                }
                fileItemList.add(fileItem);
            }
        }
    }

    /**
     * Refreshes the text fields and, for type 5 with a non-empty url, replaces videoItem.
     * recommendUid, mBrandUserItem and fileItemList keep their constructor values even if pic
     * changes, and an empty url keeps the old videoItem.
     */
    public void update(PostTagAttachItem postTagAttachItem) {
        if (postTagAttachItem != null) {
            logTrackInfo = postTagAttachItem.getLogTrackInfo();
            des = postTagAttachItem.getDes();
            pic = postTagAttachItem.getPic();
            title = postTagAttachItem.getTitle();
            url = postTagAttachItem.getUrl();

            if (itemType == 5 && !TextUtils.isEmpty(url)) {
                videoItem = new FileItem(itemType, 0, key);
                if (url.contains("http")) {
                    videoItem.url = url;
                } else {
                    videoItem.gsonData = url;
                }
            }
        }
    }
}
