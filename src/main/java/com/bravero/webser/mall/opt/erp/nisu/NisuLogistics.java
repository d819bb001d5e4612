/*
 * Shipping record for one order: order number, send date, carrier short code and waybill number,
 * all kept as strings.
 */
package com.bravero.webser.mall.opt.erp.nisu;

public class NisuLogistics {
    /**
     * Fields start with capitals, so setters assign them directly without this, since the
     * lower-case parameter names do not shadow them.
     */
    private String OrderNo; //				订单号
    private String SendDate; //			发货日期
    private String PostCode; //			快递公司简码
    private String PostNo; //			快运单号
    public String getOrderNo() {
        return OrderNo;
    }
    public void setOrderNo(String orderNo) {
        OrderNo = orderNo;
    }
    public String getSendDate() {
        return SendDate;
    }
    public void setSendDate(String sendDate) {
        SendDate = sendDate;
    }
    public String getPostCode() {
        return PostCode;
    }
    public void setPostCode(String postCode) {
        PostCode = postCode;
    }
    public String getPostNo() {
        return PostNo;
    }
    public void setPostNo(String postNo) {
        PostNo = postNo;
    }


}
