/*
 * Holds one row of sale figures for an item as a mutable serializable bean. All fields are boxed
 * or String with no initializer, so every getter returns null until its setter runs, and setters
 * store values unchecked.
 */
package com.bravero.webser.system.bean;

import java.io.Serializable;

public class SaleTopicStaticsInfo implements Serializable{


	private String buyer;


    public String getBuyer() {
        return buyer;
    }

    public void setBuyer(String buyer) {
        this.buyer = buyer;
    }

    private String tid;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    private Integer buyerNum;

    public Integer getBuyerNum() {
        return buyerNum;
    }

    public void setBuyerNum(Integer buyerNum) {
        this.buyerNum = buyerNum;
    }

    /**
     * Float keeps about seven significant digits, so a price like 12345.67F is stored as
     * 12345.669921875. Payment, amount, rebate and discount round the same way.
     */
    private Float singlePrice;

    public Float getSinglePrice() {
        return singlePrice;
    }

    public void setSinglePrice(Float singlePrice) {
        this.singlePrice = singlePrice;
    }

    private Float payment;

    public Float getPayment() {
        return payment;
    }

    public void setPayment(Float payment) {
        this.payment = payment;
    }

    /**
     * Free text that the bean never parses. Nothing links it to the numeric rebate field further
     * down.
     */
    private String rebateDetatil;

    public String getRebateDetatil() {
        return rebateDetatil;
    }

    public void setRebateDetatil(String rebateDetatil) {
        this.rebateDetatil = rebateDetatil;
    }

    private Long iid;

	public Long getIid() {
		return iid;
	}

	public void setIid(Long iid) {
		this.iid = iid;
	}

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private Integer clickCount;

	public Integer getClickCount() {
		return clickCount;
	}

	public void setClickCount(Integer clickCount) {
		this.clickCount = clickCount;
	}

	private Integer totalCount;

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * Not computed from singlePrice and totalCount, nor reduced by rebate or discount. Callers set
	 * it directly and must keep the figures consistent themselves.
	 */
	private Float amount;

	public Float getAmount() {
		return amount;
	}

	public void setAmount(Float amount) {
		this.amount = amount;
	}

	private Float rebate;

	public Float getRebate() {
		return rebate;
	}

	public void setRebate(Float rebate) {
		this.rebate = rebate;
	}

	private Float discount;

	public Float getDiscount() {
		return discount;
	}

	public void setDiscount(Float discount) {
		this.discount = discount;
	}
}
