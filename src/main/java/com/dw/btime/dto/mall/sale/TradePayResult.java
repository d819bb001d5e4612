/*
 * Holds the outcome of a trade payment for the client: receiver name, phone and shipping address,
 * the payment amount, a status code, a tip, customer service text, the supported pay methods, a
 * MallRecommendDTO, and a toBuy button title with its URL. It implements Serializable directly
 * rather than extending CommonRes. Because no serialVersionUID is declared, Java computes one from
 * the class structure, so adding or removing a field changes it. All fields are null until set.
 */
package com.dw.btime.dto.mall.sale;

import com.dw.btime.dto.mall.MallRecommendDTO;
import com.dw.btime.dto.mall.MallTradePayInfo;

import java.io.Serializable;
import java.util.List;

public class TradePayResult implements Serializable {
    /**
     * The address, name and phone are plain Strings with no format or presence check.
     */
    private String shipAddress;
    private String receiverName;
    private String receiverPhone;
    /**
     * The class does no arithmetic on this value, so whatever unit the producer uses passes
     * through unchanged, and null marks it as unset.
     */
    private Long payment;
    private String tip;
    /**
     * A raw Integer code. The class defines no allowed values, so its meaning lies with the code
     * that sets and reads it.
     */
    private Integer payStatus;
    private String customerServiceInfo;
    /**
     * The getter returns the stored list, so adding or removing entries through it changes which
     * pay options this result lists.
     */
    private List<MallTradePayInfo> supportedPayInfos;
    private MallRecommendDTO mallRecommend;
    /**
     * The button title and toBuyUrl are separate fields, and nothing here keeps them set together.
     */
    private String toBuyBtnTitle;
    private String toBuyUrl;

    public String getToBuyBtnTitle() {
        return toBuyBtnTitle;
    }

    public void setToBuyBtnTitle(String toBuyBtnTitle) {
        this.toBuyBtnTitle = toBuyBtnTitle;
    }

    public String getToBuyUrl() {
        return toBuyUrl;
    }

    public void setToBuyUrl(String toBuyUrl) {
        this.toBuyUrl = toBuyUrl;
    }

    public MallRecommendDTO getMallRecommend() {
        return mallRecommend;
    }

    public void setMallRecommend(MallRecommendDTO mallRecommend) {
        this.mallRecommend = mallRecommend;
    }

    public String getShipAddress() {
        return shipAddress;
    }

    public void setShipAddress(String shipAddress) {
        this.shipAddress = shipAddress;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public Long getPayment() {
        return payment;
    }

    public void setPayment(Long payment) {
        this.payment = payment;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public Integer getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }

    public String getCustomerServiceInfo() {
        return customerServiceInfo;
    }

    public void setCustomerServiceInfo(String customerServiceInfo) {
        this.customerServiceInfo = customerServiceInfo;
    }

    public List<MallTradePayInfo> getSupportedPayInfos() {
        return supportedPayInfos;
    }

    public void setSupportedPayInfos(List<MallTradePayInfo> supportedPayInfos) {
        this.supportedPayInfos = supportedPayInfos;
    }
}
