/*
 * Holds one row of sale statistics as a mutable, serializable bean that is filled and read through
 * a getter and setter for each field. Every field except bzTime and parentCategoryCid starts as an
 * empty string or zero. Those getters therefore return non-null values unless a setter is given
 * null. No method checks, converts or combines values, and each setter stores its argument as
 * given.
 */
package com.bravero.webser.system.bean;

import java.io.Serializable;
import java.util.Date;

public class MallStaicsInfo implements Serializable{


    private String buyer = "";

	/**
	 * With no initializer, getBzTime returns null until setBzTime runs. The setter keeps the
	 * caller's Date object itself, so later changes to that object show through here.
	 */
	private Date bzTime;

	/**
	 * Also null by default, unlike the string fields below that start empty.
	 */
	private String parentCategoryCid;

	public String getParentCategoryCid() {
		return parentCategoryCid;
	}

	public void setParentCategoryCid(String parentCategoryCid) {
		this.parentCategoryCid = parentCategoryCid;
	}

	public Date getBzTime() {
		return bzTime;
	}

	public void setBzTime(Date bzTime) {
		this.bzTime = bzTime;
	}

	private String grandCategory = "";

    private String parentCategory = "";

    private String category = "";

    private String sellerName = "";

    /**
     * The boxed numeric fields default to zero, but every setter accepts null. Code that unboxes a
     * getter result, for example getIid() + 1, then throws NullPointerException.
     */
    private Long iid = 0L;

    private String name = "";

    private Integer uv = 0;

    private Integer pv = 0;

    private Integer totalCount = 0;

    private Integer buyerNum = 0;


    /**
     * Kept as text, not a number: the bean stores whatever string the caller formats and does no
     * arithmetic on it.
     */
    private String buyRate = "";

    /**
     * Float holds about seven significant digits, so values are rounded when stored. For example,
     * 16777217F becomes 16777216, and 12345.67F is kept as 12345.669921875.
     */
    private Float singlePrice = 0F;

    /**
     * Nothing here derives amount, profits or payment from singlePrice, totalCount, rebate or
     * discount. Each is set on its own, so they agree only if the caller fills them consistently.
     */
    private Float amount = 0F;

    private Float profits = 0F;

    private Float rebate = 0F;

    private Float discount = 0F;

    private Float payment = 0F;

    private String goodType = "";

    private String global = "";

    private String saleName = "";

    public Float getProfits() {
		return profits;
	}

	public void setProfits(Float profits) {
		this.profits = profits;
	}

	public String getBuyer() {
        return buyer;
    }

    public void setBuyer(String buyer) {
        this.buyer = buyer;
    }

    public String getGrandCategory() {
        return grandCategory;
    }

    public void setGrandCategory(String grandCategory) {
        this.grandCategory = grandCategory;
    }

    public String getParentCategory() {
        return parentCategory;
    }

    public void setParentCategory(String parentCategory) {
        this.parentCategory = parentCategory;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public Integer getBuyerNum() {
        return buyerNum;
    }

    public void setBuyerNum(Integer buyerNum) {
        this.buyerNum = buyerNum;
    }

    public String getBuyRate() {
        return buyRate;
    }

    public void setBuyRate(String buyRate) {
        this.buyRate = buyRate;
    }

    public Float getSinglePrice() {
        return singlePrice;
    }

    public void setSinglePrice(Float singlePrice) {
        this.singlePrice = singlePrice;
    }

    public Float getPayment() {
        return payment;
    }

    public void setPayment(Float payment) {
        this.payment = payment;
    }

    public String getSaleName() {
        return saleName;
    }

    public void setSaleName(String saleName) {
        this.saleName = saleName;
    }

    public String getGlobal() {
        return global;
    }

    public void setGlobal(String global) {
        this.global = global;
    }

    public String getGoodType() {
        return goodType;
    }

    public void setGoodType(String goodType) {
        this.goodType = goodType;
    }

    public Integer getUv() {
        return uv;
    }

    public void setUv(Integer uv) {
        this.uv = uv;
    }

    public Integer getPv() {
        return pv;
    }

    public void setPv(Integer pv) {
        this.pv = pv;
    }


	public void setName(String name) {
		this.name = name;
	}


	public String getName() {
		return name;
	}


	public void setIid(Long iid) {
		this.iid = iid;
	}


	public Long getIid() {
		return iid;
	}


	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}


	public Integer getTotalCount() {
		return totalCount;
	}


	public void setAmount(Float amount) {
		this.amount = amount;
	}


	public Float getAmount() {
		return amount;
	}


	public void setDiscount(Float discount) {
		this.discount = discount;
	}


	public Float getDiscount() {
		return discount;
	}


	public void setRebate(Float rebate) {
		this.rebate = rebate;
	}


	public Float getRebate() {
		return rebate;
	}
}
