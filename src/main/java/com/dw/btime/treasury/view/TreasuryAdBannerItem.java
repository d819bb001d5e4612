/*
 * Holds the fields of a search ad banner for a list row. When a picture is present, it also adds
 * one FileItem to the inherited fileItemList for the image loader.
 */
package com.dw.btime.treasury.view;

import android.text.TextUtils;

import com.bravero.webser.ad.api.AdSearchBanner;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class TreasuryAdBannerItem extends BaseItem {
    public List<AdTrackApi> adTrackApiList;
    public String logTrackInfo;
    public String displayTitle;
    public String btnTitle;
    public String redirectUrl;
    public String picture;

    public TreasuryAdBannerItem(AdSearchBanner data, int key) {
        super(key);
        // A null banner leaves every field null and adds no file item.
        if (data == null) {
            return;
        }
        adTrackApiList = data.getTrackApiList();
        logTrackInfo = data.getLogTrackInfo();
        displayTitle = data.getDisplayTitle();
        btnTitle = data.getBtnTitle();
        redirectUrl = data.getRedirectUrl();
        picture = data.getPicture();

        if (!TextUtils.isEmpty(picture)) {
            FileItem fileItem = new FileItem(key, 0, this.key);
            // A picture containing "http" is loaded as a URL, and any other value is stored as
            // gsonData.
            if (picture.contains("http")) {
                fileItem.url = picture;
            } else {
                fileItem.gsonData = picture;
            }
            // The list is created only when absent, so the file item is appended after any entries
            // already there.
            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            }
            fileItemList.add(fileItem);
        }
    }
}
