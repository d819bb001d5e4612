/*
 * Turns a ChildbirthPackage into a list item. Nullable wrapper fields become primitives with
 * fallback values: 0 for ids, -1 for status, type and prepare count, and empty strings or an empty
 * list for text. The nested goods class does the same for the package's goods, and also builds a
 * FileItem for the goods picture. update can be called again on an existing item to refresh it
 * from new data.
 */
package com.dw.btime.view;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dw.btime.dto.pregnant.ChildbirthPackage;
import com.dw.btime.dto.pregnant.ChildbirthPackageGoods;
import com.dw.btime.module.qbb_fun.FileItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PgntBirthPackageItem extends BaseItem implements Serializable {
    private ChildbirthPackage childbirthPackage;
    public long pkgId;
    public int status;
    public int type;
    public long bid;
    public boolean isAdd;
    public boolean isCheck;
    public String title;
    public String amount;
    public List<String> tags;
    public String desc;
    public long prepareNum;
    /**
     * update never writes this, so the expanded/collapsed state survives a refresh.
     */
    public boolean isUnFold = false;
    public String logTrackInfo;
    public PgntBirthPackageGoodsItem goodsItem;

    public PgntBirthPackageItem(int itemType, @NonNull ChildbirthPackage childbirthPackage) {
        super(itemType);
        update(childbirthPackage);
    }

    /**
     * Used both by the constructor and for later refreshes. The source object is kept, so
     * getChildbirthPackage returns the most recent one.
     */
    public void update(@NonNull ChildbirthPackage childbirthPackage) {
        this.childbirthPackage = childbirthPackage;
        pkgId = childbirthPackage.getPkgId() == null ? 0 : childbirthPackage.getPkgId();
        status = childbirthPackage.getStatus() == null ? -1 : childbirthPackage.getStatus();
        type = childbirthPackage.getType() == null ? -1 : childbirthPackage.getType();
        bid = childbirthPackage.getBid() == null ? 0 : childbirthPackage.getBid();
        // Integer flags count as true only when equal to 1; null or any other value gives false.
        isAdd = childbirthPackage.getIsAdd() == null ? false : childbirthPackage.getIsAdd() == 1;
        isCheck = childbirthPackage.getIsCheck() == null ? false : childbirthPackage.getIsCheck() == 1;
        title = childbirthPackage.getTitle() == null ? "" : childbirthPackage.getTitle();
        amount = childbirthPackage.getAmount() == null ? "" : childbirthPackage.getAmount();
        tags = childbirthPackage.getTags() == null ? new ArrayList<String>() : childbirthPackage.getTags();
        desc = childbirthPackage.getDesc() == null ? "" : childbirthPackage.getDesc();
        prepareNum = childbirthPackage.getPrepareNum() == null ? -1 : childbirthPackage.getPrepareNum();
        // goodsItem is replaced only when goods are present. Otherwise the value from an earlier
        // update stays.
        if (childbirthPackage.getGoods() != null) {
            goodsItem = new PgntBirthPackageGoodsItem(itemType, childbirthPackage.getGoods());
        }
        // Unlike the other strings, this one is not null-substituted and may be null.
        logTrackInfo = childbirthPackage.getLogTrackInfo();
    }

    public ChildbirthPackage getChildbirthPackage() {
        return childbirthPackage;
    }


    public static class PgntBirthPackageGoodsItem extends BaseItem implements Serializable{
        public String title;
        public long price;
        public long pricePro;
        public String priceProTitle;
        public String url;

        public PgntBirthPackageGoodsItem(int itemType, @NonNull ChildbirthPackageGoods childbirthPackageGoods) {
            super(itemType);
            title = childbirthPackageGoods.getTitle() == null ? "" : childbirthPackageGoods.getTitle();
            // -1 marks a missing price or promotional price.
            price = childbirthPackageGoods.getPrice() == null ? -1 : childbirthPackageGoods.getPrice();
            pricePro = childbirthPackageGoods.getPricePro() == null ? -1 : childbirthPackageGoods.getPricePro();
            priceProTitle = childbirthPackageGoods.getPriceProTitle() == null ? "" : childbirthPackageGoods.getPriceProTitle();
            url = childbirthPackageGoods.getUrl() == null ? "" : childbirthPackageGoods.getUrl();
            String pictureStr = childbirthPackageGoods.getPicture();
            // A picture string that contains "http" is treated as a URL. Any other non-empty
            // string is stored as gsonData. An empty or null picture creates no FileItem.
            if(!TextUtils.isEmpty(pictureStr)){
                avatarItem = new FileItem(itemType,0, 2,key);
                avatarItem.isAvatar = true;
                if(pictureStr.contains("http")) {
                    avatarItem.url = pictureStr;
                }else{
                    avatarItem.gsonData = pictureStr;
                }
            }
        }
    }
}
