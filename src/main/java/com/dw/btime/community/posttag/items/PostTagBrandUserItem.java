/*
 * Turns a BrandUser into a list item: it wraps the user in a CommunityUserItem and copies the
 * brand flag, background, introduction, and read and interaction counts. When a background is
 * present, it also queues one FileItem for it in the inherited fileItemList. Null boxed numbers
 * leave the matching int fields at 0, and a null brandUser leaves every field at its default.
 */
package com.dw.btime.community.posttag.items;

import android.text.TextUtils;

import com.dw.btime.community.view.CommunityUserItem;
import com.dw.btime.dto.community.BrandUser;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;

public class PostTagBrandUserItem extends BaseItem {
    public CommunityUserItem mUserItem;
    public int brand;
    public String background;
    public String introduction;
    public int readNum;
    public int interactionNum;

    public boolean isRefresh = true;
    public PostTagBrandUserItem(BrandUser brandUser, int itemKey) {
        super(itemKey);
        if (brandUser != null) {
            mUserItem = new CommunityUserItem(itemKey, brandUser.getUser(), key);
            if (brandUser.getBrand() != null) {
                this.brand = brandUser.getBrand();
            }
            this.background = brandUser.getBackground();
            this.introduction = brandUser.getIntroduction();
            if (brandUser.getReadNum() != null) {
                this.readNum = brandUser.getReadNum();
            }
            if (brandUser.getInteractionNum() != null) {
                this.interactionNum = brandUser.getInteractionNum();
            }
            if (!TextUtils.isEmpty(background)) {
                fileItemList = new ArrayList<>();
                FileItem bgItem = new FileItem(itemKey, 0, 2, key);
                // Any background string containing "http" anywhere is treated as a URL; every
                // other non-empty string goes into gsonData instead.
                if (background.contains("http")) {
                    bgItem.url = background;
                } else {
                    bgItem.gsonData = background;
                }
                fileItemList.add(bgItem);
            }
        }
    }
}
