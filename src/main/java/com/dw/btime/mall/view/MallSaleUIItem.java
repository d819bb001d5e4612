/*
 * Turns a SaleItem response into a UI item holding its id, type, name and one MallSaleDataItem per
 * list element. update refreshes the same object from a newer SaleItem. It rebuilds the list in
 * the incoming order and reuses existing entries whose id matches, so their view-side fields
 * survive. Null ids and types leave the int fields at their previous value, or 0 when first built.
 */
package com.dw.btime.mall.view;

import com.dw.btime.dto.mall.sale.SaleItem;
import com.dw.btime.dto.mall.sale.SaleItemData;
import com.dw.btime.view.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动
 */
public class MallSaleUIItem extends Common.Item {
    public int sid;
    public int saleType;
    public String name;
    public List<MallSaleDataItem> dataList;

    /**
     * Null list entries are skipped here, and dataList stays null when the response has no list.
     */
    public MallSaleUIItem(int type, SaleItem saleItem) {
        super(type);
        if(saleItem != null){
            if(saleItem.getId() != null){
                sid = saleItem.getId();
            }
            if(saleItem.getType() != null){
                saleType = saleItem.getType();
            }

            name = saleItem.getName();
            if(saleItem.getList() != null){
                List<MallSaleDataItem> items = new ArrayList<>();
                SaleItemData data;
                for(int i = 0; i < saleItem.getList().size(); i++){
                    data = saleItem.getList().get(i);
                    if(data == null){
                        continue;
                    }
                    // Each child gets the same item type as its parent.
                    items.add(new MallSaleDataItem(type, data));
                }
                dataList = items;
            }
        }
    }

    /**
     * Unlike the constructor, a null entry here is not skipped and becomes an item with default
     * fields.
     */
    public void update(SaleItem saleItem){
        if(saleItem != null){
            if(saleItem.getId() != null){
                sid = saleItem.getId();
            }
            if(saleItem.getType() != null){
                saleType = saleItem.getType();
            }

            // The name is always overwritten, even with null, while sid and saleType only change
            // when the response has a value.
            name = saleItem.getName();
            // A response without a list keeps the current dataList as it is.
            if(saleItem.getList() != null){
                List<MallSaleDataItem> items = new ArrayList<>();
                SaleItemData data;
                int newId = 0;
                for(int i = 0; i < saleItem.getList().size(); i++){
                    data = saleItem.getList().get(i);
                    if(data != null && data.getId() != null){
                        newId = data.getId();
                    }
                    MallSaleDataItem item = null;
                    if(dataList != null){
                        MallSaleDataItem dataItem;
                        for(int j = 0; j < dataList.size(); j++){
                            dataItem = dataList.get(j);
                            if(dataItem == null){
                                continue;
                            }
                            if(dataItem.id == newId){
                                item = dataItem;
                                // The old object is refreshed in place and reused, so fields the
                                // response does not carry stay with it.
                                dataItem.update(data);
                                dataList.remove(j);
                            }
                        }
                    }
                    if(item == null){
                        item = new MallSaleDataItem(type, data);
                    }
                    items.add(item);
                }
                // The new list follows the response's order; old entries whose id did not match
                // any incoming entry are dropped.
                dataList = items;
            }
        }
    }

    public static class MallSaleDataItem extends Common.Item {
        public int id;
        public String name;
        public String url;
        public String picture;
        public String cacheFile;
        public Object loadTag;
        /**
         * Matched by MallSaleBrandItemView.loadResult to decide which cell a finished image
         * belongs to.
         */
        public int requestTag;
        public int displayWidth;
        public int displayHeight;
        public int loadState;
        /**
         * Read as the child position in MallSaleBrandItemView's flow layout when an image for this
         * item arrives.
         */
        public int index = 0;
        public String logTrackInfo;

        public MallSaleDataItem(int type, SaleItemData saleItemData) {
            super(type);
            if(saleItemData != null){
                logTrackInfo = saleItemData.getLogTrackInfo();
                if(saleItemData.getId() != null){
                    id = saleItemData.getId();
                }
                name = saleItemData.getName();
                picture = saleItemData.getPicture();
                url = saleItemData.getUrl();
            }
        }

        /**
         * Copies only the server fields; cacheFile, loadTag, requestTag, display size, loadState
         * and index keep their values.
         */
        public void update(SaleItemData saleItemData){
            if(saleItemData != null){
                logTrackInfo = saleItemData.getLogTrackInfo();
                if(saleItemData.getId() != null){
                    id = saleItemData.getId();
                }
                name = saleItemData.getName();
                picture = saleItemData.getPicture();
                url = saleItemData.getUrl();
            }
        }
    }
}
