/*
 * Builds a list item from a MallGoods record: the constructor copies the goods' fields and fills
 * in defaults for missing boxed values, and update refreshes the same item in place by the same
 * rules. Both paths derive qSta from num, quantity and limitCount. Both also pick an image source:
 * an ImgPageSet parsed from custom_data, or else an ItemPhoto built from url. The static getProp
 * turns the JSON prop set into display lines, and MallGoodItemBaseView reads the public fields
 * here to fill its views.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.bravero.img.ImgPageSet;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallItemModel;
import com.dw.btime.dto.mall.MallItemProp;
import com.dw.btime.dto.mall.MallSeller;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.Common;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class MallGoodItem extends Common.Item {
    public Object loadTag = null;
    public int loadState = 0;
    /**
     * Values qSta can hold; updateQuotaStatus assigns only NOMAL, STOCKOUT or QUOTA.
     */
    public static final int NOMAL = 0;
    public static final int STOCKOUT = 1;
    public static final int NOT_QUOTA = -1;
    public static final int QUOTA = 2;

    public long oid;
    public String desc;
    public String logTrackInfo;
    public int afterSaleStatus;
    public int payType;
    public int rejectStatus;
    public long payment;

    public long gid;
    public long uid;
    public long num_iid;
    public long model_id;
    public String title;
    public int status;
    public int num;
    /**
     * price and amount become -1 when the goods omits them, but stay 0 when the item was built
     * from null goods.
     */
    public long price;
    public long amount;
    public int commented;
    public int quantity;
    /**
     * -1 means no limit, and updateQuotaStatus branches on that; a missing limit is stored as -1.
     */
    public int limitCount;
    public int itemStatus;
    public String tag;
    public String propSet;
    public String custom_data;
    public String url;
    public Date createTime;
    public Date endTime;
    public String buyerMessage;
    public String remark;
    public String rejectReason;
    public long sid;
    public String outIId;
    public int custom;
    public int orderGoodSize;

    public boolean isSelected;
    public boolean needTop;
    public boolean needBottom;
    public boolean needBottomLineMargin;
    public boolean isLast;
    public boolean isExpanded;
    public boolean isAllExpandedInOrder;
    public int position;
    public int lineState;

    /**
     * Derived by updateQuotaStatus; it stays NOMAL (0) when goods was null, because that method is
     * then never called.
     */
    public int qSta;

    public ActiListItem.ItemPhoto photo;
    public ImgPageSet imgPageSet;

    /**
     * The int argument goes to the Common.Item constructor, the same slot the other items here
     * fill with a view type; the quantity field itself comes from goods.getQuantity(). With null
     * goods only oid is set, and every other field keeps its Java default.
     */
    public MallGoodItem(MallGoods goods, long oid, int quantity) {
        super(quantity);
        this.oid = oid;
        if (goods != null) {
            this.desc = goods.getDesc();
            this.logTrackInfo = goods.getLogTrackInfo();
            if (goods.getAfterSaleStatus() != null) {
                this.afterSaleStatus = goods.getAfterSaleStatus();
            }
            if (goods.getPayment() != null) {
                this.payment = goods.getPayment();
            }
            if (goods.getGid() != null) {
                this.gid = goods.getGid();
            }
            if (goods.getUid() != null) {
                this.uid = goods.getUid();
            }
            if (goods.getNumIId() != null) {
                this.num_iid = goods.getNumIId();
            }
            if (goods.getModelId() != null) {
                this.model_id = goods.getModelId();
            }
            this.title = goods.getTitle();
            if (goods.getStatus() != null) {
                this.status = goods.getStatus();
            }
            if (goods.getNum() != null) {
                this.num = goods.getNum();
            }
            // A missing price or amount becomes -1 rather than 0, so it can be told apart from a
            // real zero price.
            if (goods.getPrice() != null) {
                this.price = goods.getPrice();
            } else {
                this.price = -1;
            }
            if (goods.getAmount() != null) {
                this.amount = goods.getAmount();
            } else {
                this.amount = -1;
            }
            if (goods.getCommented() != null) {
                this.commented = goods.getCommented();
            }
            if (goods.getQuantity() != null) {
                this.quantity = goods.getQuantity();
            }
            if (goods.getLimitCount() != null) {
                this.limitCount = goods.getLimitCount();
            } else {
                this.limitCount = -1;
            }
            if (goods.getItemStatus() != null) {
                this.itemStatus = goods.getItemStatus();
            } else {
                this.itemStatus = 0;
            }
            if (goods.getCustom() != null) {
                this.custom = goods.getCustom();
            }
            // Selection is the inverse of checked: checked 1 gives false, while null, 0 or a
            // negative value gives true.
            if (goods.getChecked() != null && goods.getChecked() > 0) {
                this.isSelected = false;
            } else {
                this.isSelected = true;
            }
            this.tag = goods.getTag();
            // Must run after num, quantity and limitCount are assigned above, since it reads only
            // those three fields.
            updateQuotaStatus();
            this.propSet = goods.getPropSet();
            this.custom_data = goods.getCustomData();
            this.url = goods.getUrl();
            this.createTime = goods.getCreateTime();
            this.endTime = goods.getEndTime();
            this.buyerMessage = goods.getBuyerMessage();
            this.remark = goods.getRemark();
            MallSeller seller = goods.getSeller();
            if (seller != null && seller.getSid() != null) {
                this.sid = seller.getSid();
            }
            MallItemModel model = goods.getModel();
            if (model != null) {
                // A model with no outIId yields an empty string; without any model, outIId stays
                // null.
                this.outIId = model.getOutIId() == null ? "" : model.getOutIId();
            }
            // custom_data takes precedence: when non-empty it is parsed as an ImgPageSet and url
            // is ignored. A parse failure leaves imgPageSet unchanged and only prints the stack
            // trace.
            if (!TextUtils.isEmpty(custom_data)) {
                try {
                    this.imgPageSet = GsonUtil.createGson().fromJson(custom_data, ImgPageSet.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!TextUtils.isEmpty(url)) {
                photo = new ActiListItem.ItemPhoto(0);
                // A value containing http is used as a remote URL. Anything else is kept as JSON
                // file data and converted by FileDataUtils.createFileData.
                if (url.contains("http")) {
                    photo.url = url;
                } else {
                    photo.gsonData = url;
                    photo.fileData = FileDataUtils.createFileData(photo.gsonData);
                }
            }
        }
    }

    /**
     * Re-applies the constructor's rules to this same item, leaving the Common.Item type
     * untouched. When needReSetSel is true, isSelected keeps its current value instead of being
     * re-derived from checked. imgPageSet and photo are only ever overwritten here, so goods with
     * neither custom_data nor url leave the earlier image source in place.
     */
    public void update(MallGoods goods, long oid, boolean needReSetSel) {
        this.oid = oid;
        if (goods != null) {
            this.desc = goods.getDesc();
            this.logTrackInfo = goods.getLogTrackInfo();
            if (goods.getAfterSaleStatus() != null) {
                this.afterSaleStatus = goods.getAfterSaleStatus();
            }
            if (goods.getPayment() != null) {
                this.payment = goods.getPayment();
            }
            if (goods.getGid() != null) {
                this.gid = goods.getGid();
            }
            if (goods.getUid() != null) {
                this.uid = goods.getUid();
            }
            if (goods.getNumIId() != null) {
                this.num_iid = goods.getNumIId();
            }
            if (goods.getModelId() != null) {
                this.model_id = goods.getModelId();
            }
            this.title = goods.getTitle();
            if (goods.getStatus() != null) {
                this.status = goods.getStatus();
            }
            if (goods.getNum() != null) {
                this.num = goods.getNum();
            }
            if (goods.getPrice() != null) {
                this.price = goods.getPrice();
            } else {
                this.price = -1;
            }
            if (goods.getAmount() != null) {
                this.amount = goods.getAmount();
            } else {
                this.amount = -1;
            }
            if (goods.getCommented() != null) {
                this.commented = goods.getCommented();
            }
            if (goods.getQuantity() != null) {
                this.quantity = goods.getQuantity();
            }
            if (goods.getLimitCount() != null) {
                this.limitCount = goods.getLimitCount();
            } else {
                this.limitCount = -1;
            }
            if (goods.getItemStatus() != null) {
                this.itemStatus = goods.getItemStatus();
            } else {
                this.itemStatus = 0;
            }
            if (goods.getCustom() != null) {
                this.custom = goods.getCustom();
            }
            this.tag = goods.getTag();
            if (!needReSetSel) {
                if (goods.getChecked() != null && goods.getChecked() > 0) {
                    this.isSelected = false;
                } else {
                    this.isSelected = true;
                }
            }
            // Recomputed only after the new num, quantity and limitCount are in place.
            updateQuotaStatus();
            this.propSet = goods.getPropSet();
            this.custom_data = goods.getCustomData();
            this.url = goods.getUrl();
            this.createTime = goods.getCreateTime();
            this.endTime = goods.getEndTime();
            this.buyerMessage = goods.getBuyerMessage();
            this.remark = goods.getRemark();
            MallSeller seller = goods.getSeller();
            if (seller != null && seller.getSid() != null) {
                this.sid = seller.getSid();
            }
            MallItemModel model = goods.getModel();
            if (model != null) {
                this.outIId = model.getOutIId() == null ? "" : model.getOutIId();
            }
            if (!TextUtils.isEmpty(custom_data)) {
                try {
                    this.imgPageSet = GsonUtil.createGson().fromJson(custom_data, ImgPageSet.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!TextUtils.isEmpty(url)) {
                photo = new ActiListItem.ItemPhoto(0);
                if (url.contains("http")) {
                    photo.url = url;
                } else {
                    photo.gsonData = url;
                    photo.fileData = FileDataUtils.createFileData(photo.gsonData);
                }
            }
        }
    }

    /**
     * Returns null when propSet is empty or unparseable, or when it parses to null; otherwise it
     * returns an array as long as the prop list. Each non-null prop becomes name: value, e.g. name
     * Color with value Red gives Color: Red. Null props leave null slots, and an empty JSON list
     * gives an empty array.
     */
    public static String[] getProp(Context context, String propSet) {
        String[] arrayProp = null;
        if (!TextUtils.isEmpty(propSet)) {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<List<MallItemProp>>() {
            }.getType();
            List<MallItemProp> propList = null;
            try {
                propList = gson.fromJson(propSet, type);
            } catch (Exception e) {
                // malformed prop set is treated as no props
            }
            if (propList != null) {
                arrayProp = new String[propList.size()];
                // A first prop named tl replaces the whole list with one localized string in slot
                // 0. The remaining slots stay null, e.g. three props give [text, null, null].
                if (!propList.isEmpty() && "tl".equals(propList.get(0).getName())) {
                    arrayProp[0] = context.getResources().getString(R.string.str_mall_goods_propset_tl);
                } else {
                    for (int i = 0; i < propList.size(); i++) {
                        MallItemProp prop = propList.get(i);
                        if (prop != null) {
                            arrayProp[i] = prop.getName() + ": " + prop.getValue();
                        }
                    }
                }
            }
        }
        return arrayProp;
    }

    /**
     * Compares num with quantity alone when there is no limit. Otherwise it compares num with the
     * smaller of quantity and limitCount. Unlimited: num 3 with quantity 2 gives STOCKOUT.
     * Limited: quantity 5, limitCount 2 and num 3 give remain 2, so the limitCount branch returns
     * QUOTA.
     */
    private void updateQuotaStatus() {
        if (limitCount == -1) {//无限购卖家
            if (num > quantity) {
                qSta = STOCKOUT;//已抢光
            } else {
                qSta = NOMAL;
            }
        } else {//限购卖家
            // When quantity equals limitCount the first branch wins, so a tie reports STOCKOUT
            // rather than QUOTA: quantity 2, limitCount 2, num 3 gives STOCKOUT.
            int remain = Math.min(quantity, limitCount);
            int min_qsta = NOMAL;
            if (remain == quantity) {
                if (num > remain) {
                    min_qsta = STOCKOUT;
                } else {
                    min_qsta = NOMAL;
                }
            } else if (remain == limitCount) {
                if (num > remain) {
                    min_qsta = QUOTA;
                } else {
                    min_qsta = NOMAL;
                }
            }
            qSta = min_qsta;
        }
    }
}
