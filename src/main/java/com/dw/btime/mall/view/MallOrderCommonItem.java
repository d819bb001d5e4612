/*
 * Flattens a MallOrder into plain fields for order list rows such as MallMyOrderOperItemView. The
 * constructor and update apply the same copy rules. Boxed getters are copied only when non-null,
 * so a missing value keeps the default or the previous value. The URL, text and comment fields are
 * always overwritten.
 */
package com.dw.btime.mall.view;

import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallSeller;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.view.Common;

import java.util.List;

public class MallOrderCommonItem extends Common.Item {
    public long oid;
    public int status;
    public int reject;
    public int position;
    public int goodCount;
    public int trackStatus;
    public int payType;
    public int orderSrc;
    public String sellerNick;
    public int goodsNum;
    public long orderPayment;
    public int custom;
    public String statusText;
    public String logTrackInfo;
    public boolean allowComment;
    public boolean commented;
    public boolean limited;
    public String imUrl;

    /**
     * type goes to Common.Item. A null order leaves every field at its Java default: 0, false or
     * null.
     */
    public MallOrderCommonItem(MallOrder order, int type) {
        super(type);
        if (order != null) {
            // imUrl and logTrackInfo are assigned directly, so a null from the order becomes null
            // here.
            this.imUrl = order.getImUrl();
            this.logTrackInfo = order.getLogTrackInfo();
            if (order.getSource() != null) {
                this.orderSrc = order.getSource();
            }
            if (order.getOid() != null) {
                this.oid = order.getOid();
            }
            if (order.getTrackStatus() != null) {
                this.trackStatus = order.getTrackStatus();
            }
            if (order.getStatus() != null) {
                this.status = order.getStatus();
            }
            if (order.getPayType() != null) {
                this.payType = order.getPayType();
            }
            MallSeller seller = order.getSeller();
            if (seller != null) {
                this.sellerNick = seller.getNick();
            }
            if (order.getNum() != null) {
                this.goodCount = order.getNum();
            }
            // goodsNum counts entries in the goods list, which is separate from goodCount taken
            // from getNum. A null list gives 0.
            if (order.getGoodsList() != null) {
                this.goodsNum = order.getGoodsList().size();
            } else {
                this.goodsNum = 0;
            }
            if (order.getPayment() != null) {
                this.orderPayment = order.getPayment();
            }
            if (order.getReject() != null) {
                this.reject = order.getReject();
            }
            // custom is read only from the first goods entry. If the list is empty, that entry is
            // null, or its custom is null, the field keeps its current value.
            if (order.getGoodsList() != null) {
                List<MallGoods> goodsList = order.getGoodsList();
                if (goodsList.size() > 0) {
                    if (goodsList.get(0) != null) {
                        if (goodsList.get(0).getCustom() != null) {
                            this.custom = goodsList.get(0).getCustom();
                        }
                    }
                }
            }
            this.statusText = order.getStatusText();
            // allowComment and commented are derived from the whole order by MallUtils. The row
            // view combines them with the status to decide whether to show the comment button.
            this.allowComment = MallUtils.allowComment(order);
            this.commented = MallUtils.commented(order);
        }
    }

    /**
     * update keeps old values where the new order's getters return null. For example, a reject of
     * 2 followed by an update with a null reject stays 2. goodsNum, however, drops to 0 when the
     * new goods list is null.
     */
    public void update(MallOrder order) {
        if (order != null) {
            this.imUrl = order.getImUrl();
            if (order.getSource() != null) {
                this.orderSrc = order.getSource();
            }
            this.logTrackInfo = order.getLogTrackInfo();

            if (order.getOid() != null) {
                this.oid = order.getOid();
            }
            if (order.getTrackStatus() != null) {
                this.trackStatus = order.getTrackStatus();
            }
            if (order.getStatus() != null) {
                this.status = order.getStatus();
            }
            if (order.getPayType() != null) {
                this.payType = order.getPayType();
            }
            MallSeller seller = order.getSeller();
            if (seller != null) {
                this.sellerNick = seller.getNick();
            }
            if (order.getNum() != null) {
                this.goodCount = order.getNum();
            }
            if (order.getGoodsList() != null) {
                this.goodsNum = order.getGoodsList().size();
            } else {
                this.goodsNum = 0;
            }
            if (order.getPayment() != null) {
                this.orderPayment = order.getPayment();
            }
            if (order.getReject() != null) {
                this.reject = order.getReject();
            }
            if (order.getGoodsList() != null) {
                List<MallGoods> goodsList = order.getGoodsList();
                if (goodsList.size() > 0) {
                    if (goodsList.get(0) != null) {
                        if (goodsList.get(0).getCustom() != null) {
                            this.custom = goodsList.get(0).getCustom();
                        }
                    }
                }
            }
            this.statusText = order.getStatusText();
            this.allowComment = MallUtils.allowComment(order);
            this.commented = MallUtils.commented(order);
        }
    }
}
