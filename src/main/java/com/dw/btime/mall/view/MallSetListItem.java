/*
 * Turns a list of sale-set DTOs into SetItem rows for MallSetActionBar, and refreshes those rows
 * in place. A non-null source entry at index 0 has its setid replaced by MallMgr.RECOMM_SET_ID,
 * both when the list is built and after update. update matches incoming sets to existing SetItems
 * by setid, so matched objects are reused rather than recreated. It then replaces setItems with
 * the new ordered list.
 */
package com.dw.btime.mall.view;

import com.dw.btime.dto.mall.sale.SaleSet;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.view.Common;

import java.util.ArrayList;
import java.util.List;

public class MallSetListItem extends Common.Item {
    public List<SetItem> setItems;

    /**
     * A null list leaves setItems null, and null entries are skipped.
     */
    public MallSetListItem(int itemType, List<SaleSet> saleSetList) {
        super(itemType);
        if (saleSetList != null) {
            SetItem setItem;
            List<SetItem> items = new ArrayList<>();
            for (int i = 0; i < saleSetList.size(); i++) {
                SaleSet saleSet = saleSetList.get(i);
                if (saleSet != null) {
                    setItem = new SetItem(itemType, saleSet);
                    // The check is on the source index, so when saleSetList.get(0) is null no item
                    // receives RECOMM_SET_ID.
                    if (i == 0) {
                        setItem.setid = MallMgr.RECOMM_SET_ID;
                    }
                    items.add(setItem);
                }
            }
            setItems = items;
        }
    }

    /**
     * A null list is ignored. Old SetItems that no incoming set matches are dropped when setItems
     * is replaced at the end, and sets with no match get new SetItems.
     */
    public void update(List<SaleSet> saleSetList) {
        if (saleSetList != null) {
            SetItem setItem;
            List<SetItem> items = new ArrayList<>();
            long seid = 0;
            for (int i = 0; i < saleSetList.size(); i++) {
                SaleSet saleSet = saleSetList.get(i);
                if (saleSet != null) {
                    setItem = null;
                    if (setItems != null) {
                        if (saleSet.getSetid() != null) {
                            seid = saleSet.getSetid();
                        }
                        for (int k = 0; k < setItems.size(); k++) {
                            SetItem setItem1 = setItems.get(k);
                            if (setItem1 != null && setItem1.setid == seid) {
                                // Reusing the object keeps references already held elsewhere, such
                                // as by an adapter, pointing at current data.
                                setItem1.update(saleSet);
                                // Removing the match stops a later incoming set with the same id
                                // from claiming it again.
                                setItems.remove(k);
                                setItem = setItem1;
                            }
                        }
                    }
                    if (setItem == null) {
                        // New rows take the inherited type field, not a passed-in item type.
                        setItem = new SetItem(type, saleSet);
                    }
                    if (i == 0) {
                        setItem.setid = MallMgr.RECOMM_SET_ID;
                    }
                    items.add(setItem);
                }
            }
            setItems = items;
        }
    }

    public static class SetItem extends Common.Item {
        /**
         * 0 when the DTO gives no id; the first set's value is overwritten with
         * MallMgr.RECOMM_SET_ID.
         */
        public long setid;
        public String name;
        public int status;
        public String banner;
        public String title;
        public String shortDes;

        public SetItem(int itemType, SaleSet saleSet) {
            super(itemType);
            if (saleSet != null) {
                if (saleSet.getSetid() != null) {
                    setid = saleSet.getSetid();
                } else {
                    setid = 0;
                }
                if (saleSet.getStatus() != null) {
                    status = saleSet.getStatus();
                }
                this.name = saleSet.getName();
                banner = saleSet.getBanner();
                title = saleSet.getTitle();
                shortDes = saleSet.getShortDes();
            }
        }

        /**
         * Same mapping as the constructor: a null status keeps the previous value, while a null id
         * resets setid to 0.
         */
        public void update(SaleSet saleSet) {
            if (saleSet != null) {
                if (saleSet.getSetid() != null) {
                    setid = saleSet.getSetid();
                } else {
                    setid = 0;
                }
                if (saleSet.getStatus() != null) {
                    status = saleSet.getStatus();
                }
                this.name = saleSet.getName();
                banner = saleSet.getBanner();
                title = saleSet.getTitle();
                shortDes = saleSet.getShortDes();
            }
        }
    }
}
