/*
 * Builds a list-row model for an ad banner from an AdBanner. It copies the title, description and
 * destination URL into fields and turns each picture string into a FileItem in the inherited
 * fileItemList. A picture containing "http" is kept as a URL, and any other string is stored as
 * gsonData for later parsing.
 */
package com.dw.btime.treasury.view;

import com.bravero.webser.ad.api.AdBanner;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class LitNewsAdBannerItem extends BaseItem {
    private String adTitle;
    private String adDescription;
    private String desUrl;

    /**
     * A null item leaves all three fields null and the inherited file list untouched.
     */
    public LitNewsAdBannerItem(int key, AdBanner item) {
        super(key);
        if (item != null) {
            adTitle = item.getDisplayTitle();
            adDescription = item.getAdDescription();
            desUrl = item.getDesUrl();
            // Reusing and clearing the list keeps it to exactly this banner's pictures, in the
            // order getPictureList gives them.
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            } else {
                fileItemList.clear();
            }
            List<String> pictureList = item.getPictureList();
            if (pictureList != null) {
                for (int i = 0; i < pictureList.size(); i++) {
                    String picture = pictureList.get(i);
                    FileItem fileItem = new FileItem(key, 0, this.key);
                    if (picture.contains("http")) {
                        fileItem.url = picture;
                    } else {
                        fileItem.gsonData = picture;
                    }
                    fileItem.isAvatar = false;
                    fileItem.isVideo = false;
                    fileItemList.add(fileItem);
                }
            }
        }
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getAdDescription() {
        return adDescription;
    }

    public void setAdDescription(String adDescription) {
        this.adDescription = adDescription;
    }

    public String getDesUrl() {
        return desUrl;
    }

    public void setDesUrl(String desUrl) {
        this.desUrl = desUrl;
    }
}
