/*
 * Turns a SaleLayout into a list item holding its layout items, a child item list for some layout
 * types, and FileItems for the pictures to load. The constructor builds the key from the id and a
 * layoutKey through MallUtils. For types 20 to 23, 35, 49 and 50 it also builds child items, and
 * it creates up to getItemCountByType file items. update compares the new items with the old ones.
 * If the count and every picture match, it only copies extra info and keeps the existing child and
 * file items; otherwise it rebuilds both. sizeChanged records whether the item count changed in
 * the last update.
 */
package com.dw.btime.mall.view;

import android.text.TextUtils;

import com.dw.btime.dto.mall.sale.SaleLayout;
import com.dw.btime.dto.mall.sale.SaleLayoutItem;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class SaleLayoutUIItem extends BaseItem {
    public long layoutId;
    /**
     * index, position and left start at -1 and are not assigned in this class.
     */
    public int index = -1;
    public boolean sizeChanged = false;
    public int position = -1;
    public int left = -1;
    public List<SaleLayoutItem> layoutItems;
    /**
     * Created only for types 20 to 23, 35, 49 and 50; it stays null for every other type.
     */
    public List<BaseItem> c1_3List = null;
    public String layoutKey;
    public int layoutType;

    public SaleLayoutUIItem(int type, SaleLayout saleLayout) {
        super(type);
        if (saleLayout != null) {
            if (saleLayout.getId() != null) {
                this.layoutId = saleLayout.getId();
            }
            // layoutId stays 0 when the id is null, so the key is then built from 0.
            this.key = createKey(this.layoutId);
            if (saleLayout.getType() != null) {
                this.layoutType = saleLayout.getType();
            }
            this.layoutKey = MallUtils.createLayoutKey(layoutType, layoutId);
            if (saleLayout.getLayoutItems() != null) {
                this.layoutItems = saleLayout.getLayoutItems();
            }
            if (this.layoutItems != null && !this.layoutItems.isEmpty()) {
                // The count is taken before the type check because the file items are needed for
                // every type.
                int count = getItemCountByType(this.layoutType);
                if (this.layoutType == 20 || this.layoutType == 21 || this.layoutType == 22 ||
                        this.layoutType == 23 || this.layoutType == 35 || this.layoutType == 49 || this.layoutType == 50) {
                    if (c1_3List == null) {
                        c1_3List = new ArrayList<>();
                    }
                    createChildItems();
                }
                createFileItems(count);
            }
        }
    }

    // Returns true when the pictures are unchanged; extra info is copied over in that case
    private boolean updateLayoutItems(List<SaleLayoutItem> saleLayoutItems) {
        if (saleLayoutItems != null && layoutItems != null) {
            // The lists are compared position by position only when both are non-null and the same
            // size. A null entry on either side also forces a rebuild.
            if (saleLayoutItems.size() == layoutItems.size()) {
                for (int i = 0; i < saleLayoutItems.size(); i++) {
                    SaleLayoutItem saleLayoutItem = saleLayoutItems.get(i);
                    SaleLayoutItem oldSaleLayoutItem = layoutItems.get(i);
                    if (saleLayoutItem == null || oldSaleLayoutItem == null) {
                        return false;
                    } else {
                        if (!TextUtils.equals(saleLayoutItem.getPicture(), oldSaleLayoutItem.getPicture())) {
                            return false;
                        } else {
                            try {
                                // The new extra info is written onto the old item at the same
                                // index. If a later index returns false, the earlier items have
                                // already been changed.
                                oldSaleLayoutItem.setExtraInfo(saleLayoutItem.getExtraInfo());
                            } catch (Exception e) {

                            }
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Gives how many pictures a layout type loads. For example, type 26 gives 5 and type 40 gives
     * 2, and any unlisted type uses all of its items. createFileItems still caps this at the item
     * count.
     */
    private int getItemCountByType(int type) {
        switch (type) {
            case 5:
            case 6:
            case 12:
            case 13:
            case 14:
            case 17:
            case 18:
                return 3;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                return 2;
            case 15:
            case 16:
                return 4;
            case 25:
                return 4;
            case 26:
                return 5;
            case 30:
                return 2;
            case 31:
            case 32:
            case 33:
                return 1;
            case 36:
            case 37:
            case 38:
                return 1;
            case 40:
                return 2;
            case 41:
                return 1;
            case 43:
            case 45:
                return 1;
            case 53:
            case 54:
                return 4;
            case 55:
            case 56:
                return 5;
            case 57:
                return 1;
            default:
                // Relies on layoutItems being non-null; both callers check that before calling.
                return layoutItems.size();
        }
    }

    private void createChildItems() {
        SaleChildUIItem childUIItem;
        SaleLayoutItem item;
        for (int i = 0; i < layoutItems.size(); i++) {
            item = layoutItems.get(i);
            if (item != null) {
                childUIItem = new SaleChildUIItem(layoutType, item);
                c1_3List.add(childUIItem);
            }
        }
        // For these three types the first non-null item gets no child item. For example, 4
        // non-null items yield 3 children.
        if (this.layoutType == 35 || this.layoutType == 49 || this.layoutType == 50) {
            if (!c1_3List.isEmpty()) {
                c1_3List.remove(0);
            }
        }
    }

    public void update(SaleLayout saleLayout) {
        if (saleLayout != null) {
            if (saleLayout.getId() != null) {
                this.layoutId = saleLayout.getId();
            }
            if (saleLayout.getType() != null) {
                this.layoutType = saleLayout.getType();
            }
            // oldSize is read before layoutItems is replaced below.
            int oldSize = layoutItems != null ? layoutItems.size() : 0;
            boolean result = updateLayoutItems(saleLayout.getLayoutItems());
            int newSize = 0;
            // A null new list keeps the old items but leaves newSize at 0. sizeChanged is then
            // true whenever old items existed.
            if (saleLayout.getLayoutItems() != null) {
                newSize = saleLayout.getLayoutItems().size();
                this.layoutItems = saleLayout.getLayoutItems();
            }
            this.sizeChanged = oldSize != newSize;

            // The rebuild runs only when updateLayoutItems found a difference. On a match, the
            // existing child and file items stay as they are.
            if (!result) {
                if (layoutItems != null && !layoutItems.isEmpty()) {
                    if (fileItemList != null) {
                        // Old file items must be cleared first, because createFileItems appends to
                        // the list.
                        fileItemList.clear();
                    }
                    int count = getItemCountByType(this.layoutType);
                    if (this.layoutType == 20 || this.layoutType == 21 || this.layoutType == 22 ||
                            this.layoutType == 23 || this.layoutType == 35 || this.layoutType == 49 || this.layoutType == 50) {
                        if (c1_3List == null) {
                            c1_3List = new ArrayList<>();
                        } else {
                            c1_3List.clear();
                        }
                        createChildItems();
                    }
                    createFileItems(count);
                }
            }
        }
    }

    private void createFileItems(int count) {
        FileItem item;
        SaleLayoutItem saleLayoutItem;
        int saleItemSize = layoutItems.size();
        // For example, type 7 (count 2) with 5 items loads items 0 and 1, and with 1 item it loads
        // only item 0.
        int tempCount = Math.min(count, saleItemSize);
        for (int i = 0; i < tempCount; i++) {
            saleLayoutItem = layoutItems.get(i);
            // Items without a picture are skipped, but each FileItem keeps the item's position i,
            // so the indexes can have gaps.
            if (saleLayoutItem != null && !TextUtils.isEmpty(saleLayoutItem.getPicture())) {
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                item = new FileItem(itemType, i, key);
                item.index = i;
                if (saleLayoutItem.getPicture().contains("http")) {
                    item.url = saleLayoutItem.getPicture();
                } else {
                    item.gsonData = saleLayoutItem.getPicture();
                }
                fileItemList.add(item);
            }
        }
    }

    @Override
    public List<FileItem> getAllFileList() {
        // Returns the list itself, which is null when no picture was added.
        return fileItemList;
    }
}
