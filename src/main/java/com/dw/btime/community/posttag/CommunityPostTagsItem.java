/*
 * Wraps a list of recommended post tags as a single list item. While it is built, it makes one
 * image file entry for each tag that has an icon, keyed by the tag's position.
 */
package com.dw.btime.community.posttag;

import android.text.TextUtils;

import com.dw.btime.dto.community.PostTagFeedItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class CommunityPostTagsItem extends BaseItem {
    public List<PostTagFeedItem> mTagItems;
    public boolean first;
    public boolean last;

    public CommunityPostTagsItem(List<PostTagFeedItem> tagItems, int type) {
        super(type);
        mTagItems = tagItems;
        if (mTagItems != null) {
            for (int i = 0; i < mTagItems.size(); i++) {
                PostTagFeedItem item = mTagItems.get(i);
                if (item != null) {
                    // The list is created only once a non-null tag is seen, so a null, empty or
                    // all-null input leaves fileItemList untouched.
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<FileItem>(4);
                    }
                    String url = item.getIcon();
                    if (!TextUtils.isEmpty(url)) {
                        // The index is i, the tag's position in mTagItems. Tags with no icon leave
                        // gaps: icons at 0 and 2 only give entries with indexes 0 and 2.
                        FileItem fileItem = new FileItem(type, i, key);
                        fileItem.fitType = 1;
                        // A value containing "http" is kept as a URL. Anything else is stored
                        // unchanged in gsonData.
                        if (url.contains("http")) {
                            fileItem.url = url;
                        } else {
                            fileItem.gsonData = url;
                        }
                        fileItemList.add(fileItem);
                    }
                }
            }
        }
    }
}
