/*
 * Holds one goods entry of a parenting card as plain fields, converting a ParentingGoods DTO into
 * non-null values and a FileItem for its head picture. The constructor always records cardIndex
 * and puId; when the DTO is present it also fills every field and derives key from gid. update
 * refreshes the same fields when the item is reused. Null strings become "", null prices become -1
 * (which ParentingGoodsHolder renders as no price), and a null gid or isNew becomes 0.
 */
package com.dw.btime.parenting.view;

import android.text.TextUtils;

import com.dw.btime.dto.parenting.ParentingGoods;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

public class ParentingGoodsItem extends BaseItem {

    public int cardIndex;
    public long puId;
    public String logTrackInfo;

    //商品编号
    public long gid;
    //商品标题
    public String title;
    //商品描述
    public String des;
    //小程序地址
    public String qbb6url;
    //原价
    public long oriPrice;
    //现价
    public long sellPrice ;
    //商品图
    public String headPic;
    //销售数量描述
    public String saleCount;
    //是否是新商品
    public int isNew;
    //钱币的类型，如粒
    public String moneyType;

    /**
     * Not set by this class; ParentingGoodsHolder hides the bottom divider when it is true.
     */
    public boolean isLast;

    public ParentingGoodsItem(int type) {
        super(type);
    }

    public ParentingGoodsItem(int type, ParentingGoods parentingGoods, int cardIndex,long puId) {
        super(type);

        // cardIndex and puId are stored even for a null DTO, so the item still records its
        // position in the card.
        this.cardIndex = cardIndex;
        this.puId = puId;

        if (parentingGoods != null) {
            logTrackInfo = parentingGoods.getLogTrackInfo();
            gid = parentingGoods.getPgid() == null ? 0 : parentingGoods.getPgid();
            title = parentingGoods.getTitle() == null ? "" : parentingGoods.getTitle();
            des = parentingGoods.getDes() == null ? "" : parentingGoods.getDes();
            qbb6url = parentingGoods.getQbb6Url() == null ? "" : parentingGoods.getQbb6Url();
            oriPrice = parentingGoods.getOriPrice() == null ? -1 : parentingGoods.getOriPrice();
            sellPrice = parentingGoods.getSellPrice() == null ? -1 : parentingGoods.getSellPrice();
            headPic = parentingGoods.getHeadPic() == null ? "" : parentingGoods.getHeadPic();
            saleCount = parentingGoods.getSaleCount() == null ? "" : parentingGoods.getSaleCount();
            isNew = parentingGoods.getIsNew() == null ? 0 : parentingGoods.getIsNew();
            moneyType = parentingGoods.getMoneyType() == null ? "" : parentingGoods.getMoneyType();

            // The key is built from gid before the avatarItem that needs it; with an empty head
            // picture, avatarItem is not assigned.
            key = createKey(gid);
            if (!TextUtils.isEmpty(headPic)) {
                avatarItem = new FileItem(type, 0, 2, key);
                // A string containing "http" becomes the image URL; any other non-empty value goes
                // into gsonData.
                if (headPic.contains("http")) {
                    avatarItem.url = headPic;
                }else {
                    avatarItem.gsonData = headPic;
                }
            }
        }
    }

    public void update(ParentingGoods parentingGoods, int cardIndex,long puId) {
        this.cardIndex = cardIndex;
        this.puId = puId;
        // A null DTO changes only cardIndex and puId; every other field keeps its previous value.
        if (parentingGoods != null) {
            logTrackInfo = parentingGoods.getLogTrackInfo();
            gid = parentingGoods.getPgid() == null ? 0 : parentingGoods.getPgid();
            title = parentingGoods.getTitle() == null ? "" : parentingGoods.getTitle();
            des = parentingGoods.getDes() == null ? "" : parentingGoods.getDes();
            qbb6url = parentingGoods.getQbb6Url() == null ? "" : parentingGoods.getQbb6Url();
            oriPrice = parentingGoods.getOriPrice() == null ? -1 : parentingGoods.getOriPrice();
            sellPrice = parentingGoods.getSellPrice() == null ? -1 : parentingGoods.getSellPrice();
            saleCount = parentingGoods.getSaleCount() == null ? "" : parentingGoods.getSaleCount();
            isNew = parentingGoods.getIsNew() == null ? 0 : parentingGoods.getIsNew();
            moneyType = parentingGoods.getMoneyType() == null ? "" : parentingGoods.getMoneyType();

            // headPic is not assigned above, so the new picture can be compared with the current
            // one. The FileItem is rebuilt only when the string differs, which keeps the existing
            // avatarItem for an unchanged picture; an empty or missing picture clears both headPic
            // and avatarItem.
            String head = parentingGoods.getHeadPic() == null ? "" : parentingGoods.getHeadPic();
            if (!TextUtils.isEmpty(head)) {
                if (!TextUtils.equals(head, headPic)) {
                    headPic = head;
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    if (headPic.contains("http")) {
                        avatarItem.url = headPic;
                    }else {
                        avatarItem.gsonData = headPic;
                    }
                }
            }else {
                headPic = "";
                avatarItem = null;
            }
        }
    }
}
