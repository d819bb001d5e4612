/*
 * Models one mall order as a mutable bean holding ids, status and reject codes, timestamps, money
 * amounts, goods, seller, receiver, coupons, rebate data, payment options, tracking data and
 * add-on tips. Nearly every member is a plain getter and setter. The exception is getStatusText:
 * when no text has been set, it builds a label from status and, for status 2, 5 and 10, also from
 * reject, through the private helpers rejectGoods and rejectGoodsFinish. The derived label is
 * never stored, so it follows later changes to status or reject. The class implements Cloneable
 * and exposes clone publicly.
 */
package com.dw.btime.dto.mall;

import com.bravero.webser.base.BaseObject;
import com.dw.btime.dto.mall.sale.SaleCartBarTip;

import java.util.Date;
import java.util.List;

public class MallOrder extends BaseObject implements Cloneable {
    private Long oid;
    private Long uid;
    private Integer status;
    private Integer num;
    private Date createTime;
    private Date updateTime;
    private Date endTime;
    /**
     * The payment, discount, postFee, amount, rebate and other Long money fields are stored
     * exactly as given. No method here derives one of them from another, so callers must keep them
     * consistent.
     */
    private Long payment;
    private Long discount;
    private Long postFee;
    private List<MallGoods> goodsList;
    private MallSeller seller;
    private Location receiver;
    private String outTradeNo;
    private String logisticsCompany;
    private String invoiceNo;
    private Long amount;
    private List<MallCouponItem> couponItems;
    private MallCouponData coupon;
    private String remark;
    private MallIDCardData idcard;
    private Long rebate;
    private MallFullRebateData rebateData;
    private Long tonzeAmount;
    private Long inactiveAmount;
    /**
     * This secondary code is read only by the status-text derivation. For status 2 and 5, a null
     * or 0 reject leaves the base label unchanged.
     */
    private Integer reject;
    /**
     * An explicit label. Any non-null value here, including an empty string, is returned as is and
     * suppresses the derived label.
     */
    private String statusText;
    private List<MallTradePayInfo> supportedPayInfos;
    private Integer payType;
    private Date payTime;
    private Date expressTime;
    private Long goodsDeals;

    private String imUrl;
    private String epcnCode;

    //订单来源
    private Integer source;
    private Long sid;

    /**
     * 商品追踪状态
     */
    private Integer trackStatus;
    /**
     * 订单备注变文
     */
    private String orderTips;
    private MallOrderDetailExpressInfo orderDetailExpressInfo;
    // 是否需要收货地址
    private Boolean needAddress;
    //订单内是否包含实物
    private Boolean containRealia;

    /**
     * The two add-on tip fields have different types (SaleCartBarTip and MallAddOnBarTip) and are
     * set independently. Setting one never touches the other.
     */
    private SaleCartBarTip addOnTip;
    private MallAddOnBarTip addOnBarTip;

    private InvoiceStatusInfo invoiceStatusInfo;
    private MallFullRebateModel rebateModel;

    public MallFullRebateModel getRebateModel() {
        return rebateModel;
    }

    public void setRebateModel(MallFullRebateModel rebateModel) {
        this.rebateModel = rebateModel;
    }

    public void setOid(Long oid) {
        this.oid = oid;
    }

    public Long getOid() {
        return oid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getUid() {
        return uid;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public Integer getNum() {
        return num;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setGoodsList(List<MallGoods> goodsList) {
        this.goodsList = goodsList;
    }

    public List<MallGoods> getGoodsList() {
        return goodsList;
    }

    public void setSeller(MallSeller seller) {
        this.seller = seller;
    }

    public MallSeller getSeller() {
        return seller;
    }

    public void setReceiver(Location receiver) {
        this.receiver = receiver;
    }

    public Location getReceiver() {
        return receiver;
    }

    public void setDiscount(Long discount) {
        this.discount = discount;
    }

    public Long getDiscount() {
        return discount;
    }

    public void setPostFee(Long postFee) {
        this.postFee = postFee;
    }

    public Long getPostFee() {
        return postFee;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setLogisticsCompany(String logisticsCompany) {
        this.logisticsCompany = logisticsCompany;
    }

    public String getLogisticsCompany() {
        return logisticsCompany;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setCouponItems(List<MallCouponItem> couponItems) {
        this.couponItems = couponItems;
    }

    public List<MallCouponItem> getCouponItems() {
        return couponItems;
    }

    public void setCoupon(MallCouponData coupon) {
        this.coupon = coupon;
    }

    public MallCouponData getCoupon() {
        return coupon;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public Long getAmount() {
        return amount;
    }

    public void setPayment(Long payment) {
        this.payment = payment;
    }

    public Long getPayment() {
        return payment;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public MallIDCardData getIdcard() {
        return idcard;
    }

    public void setIdcard(MallIDCardData idcard) {
        this.idcard = idcard;
    }

    public Long getRebate() {
        return rebate;
    }

    public void setRebate(Long rebate) {
        this.rebate = rebate;
    }

    public MallFullRebateData getRebateData() {
        return rebateData;
    }

    public void setRebateData(MallFullRebateData rebateData) {
        this.rebateData = rebateData;
    }

    public Long getTonzeAmount() {
        return tonzeAmount;
    }

    public void setTonzeAmount(Long tonzeAmount) {
        this.tonzeAmount = tonzeAmount;
    }

    public Long getInactiveAmount() {
        return inactiveAmount;
    }

    public void setInactiveAmount(Long inactiveAmount) {
        this.inactiveAmount = inactiveAmount;
    }

    public void setReject(Integer reject) {
        this.reject = reject;
    }

    public Integer getReject() {
        return reject;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    /**
     * Examples: status 2 with reject 200 gives 待收货 (awaiting receipt), and status 5 with reject
     * 600 gives 退货成功 (return succeeded). A null status, or a status with no case such as 3 or 4,
     * returns the stored null. Calling setStatusText(null) turns derivation back on.
     */
    public String getStatusText() {
        // Without an explicit text, derive one from status and reject
        if (statusText == null && status != null) {
            // Status 0, 1, 6 and 7 map to fixed labels. Status 2 and 5 start from a base label
            // that reject may replace. Status 10 depends only on reject.
            switch (status) {
                case 0:
                    return "待付款";
                case 1:
                    return "待发货";
                case 2:
                    return rejectGoods("已发货");
                case 5:
                    return rejectGoodsFinish("交易完成");
                case 6:
                    return "交易关闭";
                case 7:
                    return "退款中";
                case 10:
                    // The null test comes first because switching on a null Integer throws
                    // NullPointerException.
                    if (reject == null) {
                        return "交易关闭";
                    } else {
                        // Reject 600 gives 退款成功 (refund succeeded), and 400 or 500 give 退款中
                        // (refund in progress). Any other code, including 0, 100 or 200, gives
                        // 交易关闭 (transaction closed).
                        switch (reject) {
                            case 600:
                                return "退款成功";
                            case 500:
                            case 400:
                                return "退款中";
                            default:
                                return "交易关闭";
                        }
                    }
            }
        }

        return statusText;
    }

    /**
     * Keeps the passed shipped label unless reject is a known non-zero code. Codes 100, 300 and
     * 400 give 退货申请中 (return requested), 200 and 500 give 待收货 (awaiting receipt), and 600 gives
     * 退货成功 (return succeeded). An unlisted code such as 700 keeps the passed text.
     */
    private String rejectGoods(String text) {
        // The null test must come before the comparison with 0, because that comparison unboxes
        // reject.
        if (reject != null && reject != 0) {
            switch (reject) {
                case 100:
                    text = "退货申请中";
                    break;
                case 200:
                    text = "待收货";
                    break;
                case 300:
                case 400:
                    text = "退货申请中";
                    break;
                case 500:
                    text = "待收货";
                    break;
                case 600:
                    text = "退货成功";
                    break;
            }
        }
        return text;
    }

    /**
     * Uses the same mapping as rejectGoods for codes 100, 300, 400 and 600. Codes 200 and 500
     * differ: they yield 交易完成 (transaction complete), so a finished order with either code still
     * reads as complete.
     */
    private String rejectGoodsFinish(String text) {
        if (reject != null && reject != 0) {
            switch (reject) {
                case 100:
                    text = "退货申请中";
                    break;
                case 200:
                    text = "交易完成";
                    break;
                case 300:
                case 400:
                    text = "退货申请中";
                    break;
                case 500:
                    text = "交易完成";
                    break;
                case 600:
                    text = "退货成功";
                    break;
            }
        }
        return text;
    }

    /**
     * Widens clone to public and returns the superclass copy. Implementing Cloneable is what lets
     * Object.clone proceed instead of throwing CloneNotSupportedException. This method does not
     * copy the nested lists or objects itself.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public List<MallTradePayInfo> getSupportedPayInfos() {
        return supportedPayInfos;
    }

    public void setSupportedPayInfos(List<MallTradePayInfo> supportedPayInfos) {
        this.supportedPayInfos = supportedPayInfos;
    }

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public Date getPayTime() {
        return payTime;
    }

    public void setPayTime(Date payTime) {
        this.payTime = payTime;
    }

    public Date getExpressTime() {
        return expressTime;
    }

    public void setExpressTime(Date expressTime) {
        this.expressTime = expressTime;
    }

    public Long getGoodsDeals() {
        return goodsDeals;
    }

    public void setGoodsDeals(Long goodsDeals) {
        this.goodsDeals = goodsDeals;
    }

    public String getImUrl() {
        return imUrl;
    }

    public void setImUrl(String imUrl) {
        this.imUrl = imUrl;
    }

    public String getEpcnCode() {
        return epcnCode;
    }

    public void setEpcnCode(String epcnCode) {
        this.epcnCode = epcnCode;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    public Integer getTrackStatus() {
        return trackStatus;
    }

    public void setTrackStatus(Integer trackStatus) {
        this.trackStatus = trackStatus;
    }

    public String getOrderTips() {
        return orderTips;
    }

    public void setOrderTips(String orderTips) {
        this.orderTips = orderTips;
    }

    public MallOrderDetailExpressInfo getOrderDetailExpressInfo() {
        return orderDetailExpressInfo;
    }

    public void setOrderDetailExpressInfo(MallOrderDetailExpressInfo orderDetailExpressInfo) {
        this.orderDetailExpressInfo = orderDetailExpressInfo;
    }

    public Boolean getNeedAddress() {
        return needAddress;
    }

    public void setNeedAddress(Boolean needAddress) {
        this.needAddress = needAddress;
    }

    public Boolean getContainRealia() {
        return containRealia;
    }

    public void setContainRealia(Boolean containRealia) {
        this.containRealia = containRealia;
    }

    public SaleCartBarTip getAddOnTip() {
        return addOnTip;
    }

    public void setAddOnTip(SaleCartBarTip addOnTip) {
        this.addOnTip = addOnTip;
    }

    public MallAddOnBarTip getAddOnBarTip() {
        return addOnBarTip;
    }

    public void setAddOnBarTip(MallAddOnBarTip addOnBarTip) {
        this.addOnBarTip = addOnBarTip;
    }

    public InvoiceStatusInfo getInvoiceStatusInfo() {
        return invoiceStatusInfo;
    }

    public void setInvoiceStatusInfo(InvoiceStatusInfo invoiceStatusInfo) {
        this.invoiceStatusInfo = invoiceStatusInfo;
    }
}
