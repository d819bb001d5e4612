/*
 * Describes one order as flat string fields for buyer, consignee, payer, address, amounts,
 * delivery, time and payment, plus a list of NisuOrderItem lines. Every field, money amounts and
 * the order time included, is a String, so nothing here parses, totals or validates them. Fields
 * keep capitalised names, and setters assign them directly without this because the lower-case
 * parameters do not shadow them. The item list is stored by reference, so later changes to the
 * caller's list show up here.
 */
package com.bravero.webser.mall.opt.erp.nisu;

import java.util.List;

public class NisuOrderParam {

    private String OrderNo;
    private String Nick;
    private String ConsigneeNumber;
    private String ConsigneeName;
    private String PayerName;
    /**
     * The identity card number is kept as plain text; this class does no masking or format check.
     */
    private String IdCard;
    private String Province;
    private String City;
    private String District;
    /**
     * The field and its accessors use the spelling DetailedAddres; renaming the field or its
     * accessors changes the names that callers use.
     */
    private String DetailedAddres;
    private String Remark;
    /**
     * The amounts from here to OrderPrice are separate strings; nothing here derives OrderPrice
     * from the others or checks that they agree.
     */
    private String PostalPrice;
    private String Favourable;
    /**
     * Tax also appears on each NisuOrderItem; the order-level value and the item values are not
     * reconciled here.
     */
    private String Tax;
    private String GoodsPrice;
    private String OrderPrice;
    private String DeliveryType;
    /**
     * The order time is plain text in whatever layout the caller writes; no format is enforced.
     */
    private String OrderTime;
    /**
     * Payment type and payment number are stored as given, with no check against allowed values.
     */
    private String PayType;
    private String PayNo;
    /**
     * Lines of the order, each with its own string SKU, quantity, tax and price; null until set.
     */
    private List<NisuOrderItem> OrderItems;

    public String getOrderNo() {
        return OrderNo;
    }

    public void setOrderNo(String orderNo) {
        OrderNo = orderNo;
    }

    public String getNick() {
        return Nick;
    }

    public void setNick(String nick) {
        Nick = nick;
    }

    public String getConsigneeNumber() {
        return ConsigneeNumber;
    }

    public void setConsigneeNumber(String consigneeNumber) {
        ConsigneeNumber = consigneeNumber;
    }

    public String getConsigneeName() {
        return ConsigneeName;
    }

    public void setConsigneeName(String consigneeName) {
        ConsigneeName = consigneeName;
    }

    public String getPayerName() {
        return PayerName;
    }

    public void setPayerName(String payerName) {
        PayerName = payerName;
    }

    public String getIdCard() {
        return IdCard;
    }

    public void setIdCard(String idCard) {
        IdCard = idCard;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String province) {
        Province = province;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getDistrict() {
        return District;
    }

    public void setDistrict(String district) {
        District = district;
    }

    public String getDetailedAddres() {
        return DetailedAddres;
    }

    public void setDetailedAddres(String detailedAddres) {
        DetailedAddres = detailedAddres;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getPostalPrice() {
        return PostalPrice;
    }

    public void setPostalPrice(String postalPrice) {
        PostalPrice = postalPrice;
    }

    public String getFavourable() {
        return Favourable;
    }

    public void setFavourable(String favourable) {
        Favourable = favourable;
    }

    public String getTax() {
        return Tax;
    }

    public void setTax(String tax) {
        Tax = tax;
    }

    public String getGoodsPrice() {
        return GoodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        GoodsPrice = goodsPrice;
    }

    public String getOrderPrice() {
        return OrderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        OrderPrice = orderPrice;
    }

    public String getDeliveryType() {
        return DeliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        DeliveryType = deliveryType;
    }

    public String getOrderTime() {
        return OrderTime;
    }

    public void setOrderTime(String orderTime) {
        OrderTime = orderTime;
    }

    public String getPayType() {
        return PayType;
    }

    public void setPayType(String payType) {
        PayType = payType;
    }

    public String getPayNo() {
        return PayNo;
    }

    public void setPayNo(String payNo) {
        PayNo = payNo;
    }

    public List<NisuOrderItem> getOrderItems() {
        return OrderItems;
    }

    public void setOrderItems(List<NisuOrderItem> orderItems) {
        OrderItems = orderItems;
    }



}
