/*
 * Turns a list of ItemSellPointData into MallDetailSellPointItem entries that all share this
 * item's itemType. It also gathers the entries that have a photo into photos, in input order.
 */
package com.dw.btime.mall.view;

import com.dw.btime.dto.mall.ItemSellPointData;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.Common;

import java.util.ArrayList;
import java.util.List;

public class MallDetailSellPointItems extends Common.Item {

    public List<MallDetailSellPointItem> list;
    public List<ActiListItem.ItemPhoto> photos;

    /**
     * Leaves list and photos null.
     */
    public MallDetailSellPointItems(int itemType) {
        super(itemType);
    }

    public MallDetailSellPointItems(int itemType, List<ItemSellPointData> dataList) {
        super(itemType);
        // A null dataList leaves both lists null, while an empty one gives two empty lists.
        if(dataList != null){
            list = new ArrayList<MallDetailSellPointItem>();
            photos = new ArrayList<ActiListItem.ItemPhoto>();
            for (int i=0; i<dataList.size(); i++){
                MallDetailSellPointItem sellPointItem = new MallDetailSellPointItem(itemType, dataList.get(i));
                list.add(sellPointItem);
                // Entries without an image add no photo, so photos can be shorter than list and
                // their indexes need not match.
                if(sellPointItem.avatarPhoto != null){
                    photos.add(sellPointItem.avatarPhoto);
                }
            }
        }
    }
}
