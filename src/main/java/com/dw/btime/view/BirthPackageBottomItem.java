/*
 * Builds a list item from a ChildPackageListBottomItem. A null title becomes an empty string, and
 * each non-empty avatar string becomes one FileItem tagged with this item's key. fileItemList is
 * always created here, so it is empty rather than null when there are no avatars.
 */
package com.dw.btime.view;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dw.btime.dto.pregnant.ChildPackageListBottomItem;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.ArrayList;
import java.util.List;

public class BirthPackageBottomItem extends BaseItem{
    public String title;

    public BirthPackageBottomItem(int itemType, @NonNull ChildPackageListBottomItem item) {
        super(itemType);

        this.title = item.getTitle() == null ? "" : item.getTitle();
        fileItemList = new ArrayList<>();

        List<String> avatars = item.getAvatars();
        if(avatars != null && avatars.size() > 0) {
            for (int i = 0; i < avatars.size(); i++) {
                String avatar = avatars.get(i);
                // Null or empty avatar strings are skipped, so the list can be shorter than the
                // source avatars.
                if (TextUtils.isEmpty(avatar)) {
                    continue;
                }

                FileItem fileItem = new FileItem(itemType, 0, this.key);
                // isAvatar is cleared explicitly on every FileItem built here.
                fileItem.isAvatar = false;

                // A string containing "http" is stored as a url; anything else goes into gsonData.
                if(avatar.contains("http")){
                    fileItem.url = avatar;
                }else{
                    fileItem.gsonData = avatar;
                }

                fileItemList.add(fileItem);
            }
        }
    }
}
