/*
 * Flattens a MallOrder into a list item with primitive fields and a picture source ready to show.
 * The constructor and update do the same copy. Boxed numbers are unboxed only when present, and
 * references are taken as given. Then the first goods entry decides where the pictures come from:
 * either one JSON image-page set, or one photo per goods URL. At most one of imgPageSet and
 * photoList is filled, and both may stay null.
 */
package com.dw.btime.mall.view;

import android.text.TextUtils;

import com.bravero.img.ImgPageSet;
import com.dw.btime.dto.mall.Location;
import com.dw.btime.dto.mall.MallCouponData;
import com.dw.btime.dto.mall.MallCouponItem;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallSeller;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.Common;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MallOrderItem extends Common.Item {
    public long oid;
    public long uid;
    public int status;
    public int num;
    public long postFee;
    public long amount;
    public long payment;
    public long discount;
    public int reject;
    public Date createTime;
    public Date updateTime;
    public Date endTime;
    public List<MallGoods> goodsList;
    public List<ActiListItem.ItemPhoto> photoList;
    public String outTradeNo;
    public String logisticsCompany;
    public String invoiceNo;
    public MallSeller seller;
    public Location receiver;
    public MallCouponData coupon;
    public List<MallCouponItem> couponItems;
    public ImgPageSet imgPageSet;

    /**
     * Builds the item from an order. A null order leaves every field at its default of 0 or null,
     * and a numeric getter that returns null also leaves its field at 0.
     */
    public MallOrderItem(MallOrder order, int type) {
        super(type);
        if (order != null) {
            if (order.getOid() != null) {
                oid = order.getOid();
            }
            if (order.getUid() != null) {
                uid = order.getUid();
            }
            if (order.getStatus() != null) {
                status = order.getStatus();
            }
            if (order.getNum() != null) {
                num = order.getNum();
            }
            if (order.getPostFee() != null) {
                postFee = order.getPostFee();
            }
            if (order.getAmount() != null) {
                amount = order.getAmount();
            }
            if (order.getPayment() != null) {
                payment = order.getPayment();
            }
            if (order.getDiscount() != null) {
                discount = order.getDiscount();
            }
            if (order.getReject() != null) {
                reject = order.getReject();
            }
            createTime = order.getCreateTime();
            updateTime = order.getUpdateTime();
            endTime = order.getEndTime();
            goodsList = order.getGoodsList();
            outTradeNo = order.getOutTradeNo();
            logisticsCompany = order.getLogisticsCompany();
            invoiceNo = order.getInvoiceNo();
            seller = order.getSeller();
            receiver = order.getReceiver();
            coupon = order.getCoupon();
            couponItems = order.getCouponItems();

            // With no goods there is nothing to picture, so photoList and imgPageSet both stay
            // null.
            if (goodsList == null || goodsList.isEmpty()) {
                return;
            }

            // Only the first goods entry is checked for custom data. A null first entry stops the
            // picture setup even if later entries have URLs.
            MallGoods goods = goodsList.get(0);
            if (goods == null) {
                return;
            }
            // Non-empty custom data on the first goods is parsed as an ImgPageSet, and the
            // per-goods URL loop is skipped entirely. A malformed JSON string is caught and
            // printed, which leaves imgPageSet null.
            if (!TextUtils.isEmpty(goods.getCustomData())) {
                try {
                    Gson gson = GsonUtil.createGson();
                    imgPageSet = gson.fromJson(goods.getCustomData(), ImgPageSet.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Otherwise each goods entry with a non-empty URL adds one photo, in list order,
                // and entries with a null or empty URL are skipped. For goods [A with a URL, B
                // without, C with a URL], photoList ends up with two photos, for A and C.
                for (int i = 0; i < goodsList.size(); i++) {
                    MallGoods mallGoods = goodsList.get(i);
                    if (mallGoods != null && !TextUtils.isEmpty(mallGoods.getUrl())) {
                        // A missing gid gives the photo an id of 0.
                        long id = 0;
                        if (mallGoods.getGid() != null) {
                            id = mallGoods.getGid();
                        }
                        ActiListItem.ItemPhoto photo = new ActiListItem.ItemPhoto(0);
                        // Any URL that contains "http" anywhere is treated as a remote address.
                        // Every other string is kept as serialized file data and is also turned
                        // into a file-data object.
                        if (mallGoods.getUrl().contains("http")) {
                            photo.url = mallGoods.getUrl();
                        } else {
                            photo.gsonData = mallGoods.getUrl();
                            photo.fileData = FileDataUtils.createFileData(mallGoods.getUrl());
                        }
                        photo.id = id;

                        // The list is created lazily, so it stays null rather than empty when no
                        // goods entry has a URL.
                        if (photoList == null) {
                            photoList = new ArrayList<>();
                        }
                        photoList.add(photo);
                    }
                }
            }
        }
    }

    public Object loadTag = null;
    public int loadState = 0;

    /**
     * Refills the item from a newer order. Unlike the constructor, a numeric getter that returns
     * null keeps the previous value instead of giving 0. Every reference field, including
     * goodsList, is overwritten even with null.
     */
    public void update(MallOrder order) {
        if (order != null) {
            if (order.getOid() != null) {
                oid = order.getOid();
            }
            if (order.getUid() != null) {
                uid = order.getUid();
            }
            if (order.getStatus() != null) {
                status = order.getStatus();
            }
            if (order.getNum() != null) {
                num = order.getNum();
            }
            if (order.getAmount() != null) {
                amount = order.getAmount();
            }
            if (order.getPostFee() != null) {
                postFee = order.getPostFee();
            }
            if (order.getPayment() != null) {
                payment = order.getPayment();
            }
            if (order.getDiscount() != null) {
                discount = order.getDiscount();
            }
            if (order.getReject() != null) {
                reject = order.getReject();
            }
            createTime = order.getCreateTime();
            updateTime = order.getUpdateTime();
            endTime = order.getEndTime();
            goodsList = order.getGoodsList();
            outTradeNo = order.getOutTradeNo();
            logisticsCompany = order.getLogisticsCompany();
            invoiceNo = order.getInvoiceNo();
            seller = order.getSeller();
            receiver = order.getReceiver();
            coupon = order.getCoupon();
            couponItems = order.getCouponItems();
            // Both picture sources are cleared before rebuilding because the branch below fills
            // only one of them. Without this, an item switching from custom data to plain URLs
            // would keep its old image-page set, and new photos would be appended to the old list.
            photoList = null;
            imgPageSet = null;

            if (goodsList == null || goodsList.isEmpty()) {
                return;
            }

            MallGoods goods = goodsList.get(0);
            if (goods == null) {
                return;
            }
            if (!TextUtils.isEmpty(goods.getCustomData())) {
                try {
                    Gson gson = GsonUtil.createGson();
                    imgPageSet = gson.fromJson(goods.getCustomData(), ImgPageSet.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                for (int i = 0; i < goodsList.size(); i++) {
                    MallGoods mallGoods = goodsList.get(i);
                    if (mallGoods != null && !TextUtils.isEmpty(mallGoods.getUrl())) {
                        long id = 0;
                        if (mallGoods.getGid() != null) {
                            id = mallGoods.getGid();
                        }
                        ActiListItem.ItemPhoto photo = new ActiListItem.ItemPhoto(0);
                        if (mallGoods.getUrl().contains("http")) {
                            photo.url = mallGoods.getUrl();
                        } else {
                            photo.gsonData = mallGoods.getUrl();
                            photo.fileData = FileDataUtils.createFileData(mallGoods.getUrl());
                        }
                        photo.id = id;

                        if (photoList == null) {
                            photoList = new ArrayList<>();
                        }
                        photoList.add(photo);
                    }
                }
            }
        }
    }

}
