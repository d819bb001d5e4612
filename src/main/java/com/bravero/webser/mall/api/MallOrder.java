/*
 * Holds one mall order as a mutable bean: buyer and seller, goods lines, receiver, coupon and
 * rebate data, money totals, payment, logistics and timestamps, each stored and returned as given,
 * with nulls allowed. The one derived value is the display status text. getStatusText returns any
 * text set explicitly. Otherwise it builds a label from the numeric status, passing statuses 2 and
 * 5 through rejectGoods or rejectGoodsFinish and resolving status 10 inline, so the label follows
 * whatever status and reject hold at call time. clone exposes the superclass copy publicly.
 */
package com.bravero.webser.mall.api;

import com.dw.btime.dto.mall.Location;
import com.dw.btime.dto.mall.MallCouponData;
import com.dw.btime.dto.mall.MallCouponItem;
import com.dw.btime.dto.mall.MallFullRebateData;
import com.dw.btime.dto.mall.MallFullRebateModel;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallIDCardData;
import com.dw.btime.dto.mall.MallSeller;
import com.dw.btime.dto.mall.MallTradePayInfo;
import com.bravero.webser.base.BaseObject;

import java.util.Date;
import java.util.List;

/**
 * 商品订单。
 */
public class MallOrder extends BaseObject implements Cloneable {
	private Long oid;	/** 订单id */
	private Long uid;	/** 买家用户id */
	/**
	 * Numeric order state. getStatusText maps 0, 1, 2, 5, 6, 7 and 10 to labels, and yields null
	 * for any other code when no text was set.
	 */
	private Integer status;	/** 订单的状态 */
	private Integer num; /** 总数量 */
	private Date createTime;	/** 创建时间 */
	private Date updateTime;	/** 更新时间 */
	private Date endTime;	/** 交易结束时间 */
	private List<MallGoods> goodsList;	/** 商品SKU 数组，每个元素包含了购买商品的详细信息 */
	private MallSeller seller;	/** 卖家 */
	private Location receiver;	/** 收货人信息 */
	private Long discount;	/** 商品列表优惠金额 */
	private Long postFee;	/** 邮费 */
	private String outTradeNo;	/** 交易单号 */
	private String logisticsCompany; /** 物流公司 */
	private String invoiceNo; 	/** 物流单号 */
	private Date expressTime; /** 发货时间 */
	private List<MallCouponItem> couponItems;	/** 订单优惠信息 */
	private MallCouponData coupon;
	/**
	 * Totals are stored as supplied. Nothing in this class computes amount or payment from
	 * goodsList, discount, postFee or rebate, so the caller must keep them consistent.
	 */
	private Long amount;	/** 订单总额 */
	private Long payment;	/** 实际付款金额 */
	private Long inactiveAmount; /** 未激活里程 */
	private Long tonzeAmount;	/** 积分 */
	/**
	 * Explicit display label. When it is non-null it is returned unchanged and the status-based
	 * mapping is skipped; the derived label is never written back here.
	 */
	private String statusText;
	/**
	 * Return or refund sub-state, read only by the label logic for status 2, 5 and 10. There, null
	 * or an unlisted value keeps the plain label.
	 */
	private Integer reject;
	private Long rebate;	/** 返点 */
	private MallFullRebateData rebateData;
	private MallFullRebateModel rebateModel;

	private Integer payType;
	private Date payTime;

	private MallIDCardData idcard;
	private String remark;
	private Long sid;
	private Integer source;
	private String epcnCode;
	private String imUrl;
	private Long goodsDeals;	//商品总额
	private Integer trackStatus; //电商跟踪状态
	private String orderTips;	//支付完成后提醒文案
	private List<MallTradePayInfo> supportedPayInfos; //最新可用的支付方式集合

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
	 * Builds the label on each call rather than caching it, so changing status or reject after a
	 * read changes the next result. Calling setStatusText with null brings back the derived label.
	 */
	public String getStatusText() {
		if(statusText == null){
			// With no status there is nothing to map, so the result is null rather than an
			// unboxing exception from the switch below.
			if (status == null)
				return null;

			// Codes outside the listed cases leave the switch and reach the final return, which
			// yields the still-null statusText.
			switch (status){
				case 0:
					return "待付款";
				case 1: // 待发货
					return "待发货";
				case 2: // 已发货
					return rejectGoods("已发货");
				case 5: // 交易完成
					return rejectGoodsFinish("交易完成");
				case 6:
					return "交易关闭";
				case 7: // 退款处理中
					return "退款中";
				case 10: // 订单关闭、已关闭、退款成功

					// Checked first because switching on a null Integer would throw
					// NullPointerException.
					if(this.reject == null)
						return "交易关闭";

					// Example: status 10 with reject 400 or 500 gives 退款中, with 600 gives 退款成功,
					// and with 0 or any other value gives 交易关闭.
					switch(reject){
						case 400:	//退款中
						case 500:	//退款中
							return "退款中";
						case 600:
							return "退款成功";
						default:
							return "交易关闭";
					}
			}
		}
		return statusText;
	}

	/**
	 * Label for status 2. Reject 100, 300 or 400 gives 退货申请中; 200 or 500 gives 待收货; 600 gives
	 * 退货成功; anything else falls back to the passed text. For example, status 2 with reject 200
	 * yields 待收货.
	 */
	private String rejectGoods(String defaultText) {
		// The null test comes first so that the comparison with 0 and the switch never unbox a
		// null.
		if (reject == null || reject == 0) {
			return defaultText;
		} else {
			switch (reject) {
				case 100:
				case 300:
				case 400:
					return "退货申请中";
				case 200:
				case 500:
					return "待收货";
				case 600:
					return "退货成功";
				default:
					return defaultText;
			}
		}
	}

	/**
	 * Same mapping as rejectGoods, except that reject 200 or 500 keeps 交易完成 instead of 待收货. For
	 * example, status 5 with reject 500 yields 交易完成, and with reject 600 yields 退货成功.
	 */
	private String rejectGoodsFinish(String defaultText) {
		if (reject == null || reject == 0) {
			return defaultText;
		} else {
			switch (reject) {
				case 100:
				case 300:
				case 400:
					return "退货申请中";
				case 200:
				case 500:
					return "交易完成";
				case 600:
					return "退货成功";
				default:
					return defaultText;
			}
		}
	}

	/**
	 * Public override that returns the superclass copy typed as Object, so callers cast it back to
	 * MallOrder. Cloneable is declared so that Object.clone, if reached through the superclass,
	 * copies rather than throws.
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
}
