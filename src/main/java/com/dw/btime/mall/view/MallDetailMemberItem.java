/*
 * Builds a list item that holds a goods item's member pricing data, turning absent fields into
 * fixed defaults. The price logo becomes an image item that is either downloaded from a URL or
 * rebuilt from stored file data.
 */
package com.dw.btime.mall.view;

import android.text.TextUtils;

import com.dw.btime.dto.mall.MallItemMemberData;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.Common;

public class MallDetailMemberItem extends Common.Item {
    public long mid;
    public int rank;
    public String priceLogo;
    public String title;
    public String memberDes;
    public long price;
    public String url;
    public String urlTitle;
    public ActiListItem.ItemPhoto avatarPhoto;

    public MallDetailMemberItem(int type) {
        super(type);

    }

    public MallDetailMemberItem(int type, MallItemMemberData item) {
        super(type);
        if(item != null){
            // Null fields become 0 or "", except the price, which becomes -1 so that an absent
            // member price differs from a real price of zero.
            mid = item.getMid() == null ? 0 : item.getMid();
            rank = item.getRank() == null ? 0 : item.getRank();
            priceLogo = item.getPriceLogo() == null ? "" : item.getPriceLogo();
            title = item.getMemberPriceTitle() == null ? "" : item.getMemberPriceTitle();
            memberDes = item.getMemberDes() == null ? "" : item.getMemberDes();
            price = item.getMemberPrice() == null ? -1 : item.getMemberPrice();
            url = item.getUrl() == null ? "" : item.getUrl();
            urlTitle = item.getUrlTitle() == null ? "" : item.getUrlTitle();
            // A logo containing "http" is treated as a URL; any other text is parsed as serialized
            // file data through FileDataUtils. The image carries mid as its id.
            if(!TextUtils.isEmpty(priceLogo)){
                avatarPhoto = new ActiListItem.ItemPhoto(type);
                if (priceLogo.contains("http")) {
                    avatarPhoto.url = priceLogo;
                } else {
                    avatarPhoto.gsonData = priceLogo;
                    avatarPhoto.fileData = FileDataUtils.createFileData(avatarPhoto.gsonData);
                }
                avatarPhoto.id = mid;
            }

        }
    }
}
