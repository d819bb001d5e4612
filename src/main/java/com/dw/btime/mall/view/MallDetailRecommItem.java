/*
 * Holds one recommended mall product for a recommendation list, copying its fields from a
 * MallItemRecommend and swapping nulls for defaults. The id becomes 0 and a missing price becomes
 * -1, which the card views read as "hide this price". A non-empty picture URL becomes the single
 * FileItem in fileItemList. The constructor also sets key; update refills the other fields on an
 * existing item.
 */
package com.dw.btime.mall.view;

import android.text.TextUtils;

import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class MallDetailRecommItem extends BaseItem {
    public long num_iid;
    public String title;
    public long price;
    public long price_pro;
    public int custom;
    public String logTrackInfo;
    public int quantity;
    public List<String> recommondTags;

    public MallDetailRecommItem(int itemType, MallItemRecommend data) {
        super(itemType);
        if (data != null) {
            logTrackInfo = data.getLogTrackInfo();
            recommondTags = data.getRecommondTags();

            // A null id becomes 0, and createKey derives the item key from that value, so items
            // without an id share the key built from 0.
            num_iid = data.getNumIId() == null ? 0 : data.getNumIId();
            key = createKey(num_iid);
            title = data.getTitle();
            // -1 is the "no price" value: onBindHolder hides the matching price text when it sees
            // -1.
            price = data.getPrice() == null ? -1 : data.getPrice();
            price_pro = data.getPricePro() == null ? -1 : data.getPricePro();
            // When custom is missing it stays 0, which the views' click listeners route to
            // MallMommyBuyItemDetailActivity.
            if(data.getCustom() != null)
            {
                custom = data.getCustom();
            }
            if(!TextUtils.isEmpty(data.getUrl())){
                if(fileItemList == null){
                    fileItemList = new ArrayList<FileItem>();
                }
                // One FileItem at index 0, tied to this item's key. A value containing "http" is
                // stored as url; anything else is kept as gsonData.
                FileItem fileItem = new FileItem(itemType, 0, key);
                fileItem.fitType = 2;
                if(data.getUrl().contains("http")){
                    fileItem.url = data.getUrl();
                }else {
                    fileItem.gsonData = data.getUrl();
                }
                fileItemList.add(fileItem);
            }
            // A missing quantity stays 0, which the views show with the empty-stock icon.
            if(data.getQuantity() != null){
                quantity = data.getQuantity();
            }
        }
    }

    public void update(MallItemRecommend data){
        if(data != null){
            logTrackInfo = data.getLogTrackInfo();
            num_iid = data.getNumIId() == null ? 0 : data.getNumIId();
            // Clearing before the optional add keeps the list at one thumbnail at most, however
            // often update runs.
            if(fileItemList != null){
                fileItemList.clear();
            }
            title = data.getTitle();
            price = data.getPrice() == null ? -1 : data.getPrice();
            price_pro = data.getPricePro() == null ? -1 : data.getPricePro();

            // In update, a null custom or quantity keeps the earlier value instead of resetting
            // it.
            if(data.getCustom() != null)
            {
                custom = data.getCustom();
            }
            if(!TextUtils.isEmpty(data.getUrl())){
                if(fileItemList == null){
                    fileItemList = new ArrayList<FileItem>();
                }
                FileItem fileItem = new FileItem(itemType, 0, key);
                fileItem.fitType = 2;
                if(data.getUrl().contains("http")){
                    fileItem.url = data.getUrl();
                }else {
                    fileItem.gsonData = data.getUrl();
                }
                fileItemList.add(fileItem);
            }
            if(data.getQuantity() != null){
                quantity = data.getQuantity();
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        return fileItemList;
    }

}
