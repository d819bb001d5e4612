/*
 * Builds a list item from a MediaBanner by copying its title and banner text. When the banner is
 * non-empty, it also adds one FileItem, keyed by the inherited key, to the inherited fileItemList.
 */
package com.dw.btime.community.view;

import android.text.TextUtils;

import com.dw.btime.dto.community.MediaBanner;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;

public class CommunityMediaBannerItem extends BaseItem {
    public String title;
    public String banner;

    public CommunityMediaBannerItem(MediaBanner mediaBanner, int itemType) {
        super(itemType);
        if (mediaBanner != null) {
            title = mediaBanner.getTitle();
            banner = mediaBanner.getBanner();
            if (!TextUtils.isEmpty(banner)) {
                FileItem fileItem = new FileItem(itemType, 0, 2, key);
                // Any banner containing "http" anywhere is used as a direct url. Any other
                // non-empty text is stored in gsonData instead.
                if (banner.contains("http")) {
                    fileItem.url = banner;
                } else {
                    fileItem.gsonData = banner;
                }
                // The list is created only when needed. Items without a banner keep whatever
                // fileItemList BaseItem gave them.
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                fileItemList.add(fileItem);
            }
        }
    }

}
