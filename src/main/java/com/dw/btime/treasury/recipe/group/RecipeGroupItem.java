/*
 * Turns a LibRecipeGroup record into a list row, copying its gid, parentId, title, url, picture
 * and logTrackInfo, with null numeric fields left at 0. A non-empty picture becomes one FileItem
 * in the inherited fileItemList, sharing the item's key, for image loading by the adapters.
 */
package com.dw.btime.treasury.recipe.group;

import android.text.TextUtils;

import com.dw.btime.dto.library.LibRecipeGroup;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;

public class RecipeGroupItem extends BaseItem {

    public int gid;

    public int parentId;

    public String title;

    public String url;

    public String picture;

    public String logTrackInfo;

    /**
     * RecipeNavAdapter reads this flag to show the tag and white background of the chosen row.
     */
    public boolean isSelected = false;

    public RecipeGroupItem(int itemType, LibRecipeGroup group) {
        super(itemType);
        if (group != null) {
            this.logTrackInfo = group.getLogTrackInfo();
            if (group.getGid() != null) {
                this.gid = group.getGid();
            }
            this.key = createKey(gid);
            if (group.getParentId() != null) {
                this.parentId = group.getParentId();
            }
            this.title = group.getTitle();
            this.url = group.getUrl();
            this.picture = group.getPicture();

            if (!TextUtils.isEmpty(picture)) {
                FileItem fileItem = new FileItem(itemType, 0, key);
                fileItem.id = gid;
                // Any picture string containing "http" is used as a direct URL. Otherwise it is
                // kept as gsonData for FileItem to interpret.
                if (picture.contains("http")) {
                    fileItem.url = picture;
                } else {
                    fileItem.gsonData = picture;
                }
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                fileItemList.add(fileItem);
            }
        }
    }
}
