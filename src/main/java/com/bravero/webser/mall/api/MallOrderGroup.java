/*
 * Groups several orders with a group-level verdict and totals. payable says whether the group can
 * be ordered, message gives the reason when it cannot, and amount, postfee, rebate and payment
 * hold combined figures beside the full-rebate data. Every field is stored as set; no total is
 * computed from the orders here, so whoever fills the group keeps the figures matching the list.
 */
package com.bravero.webser.mall.api;

import com.dw.btime.dto.mall.MallFullRebateData;
import com.dw.btime.dto.mall.MallFullRebateItem;
import java.io.Serializable;
import java.util.List;

/**
 * 用户订单分组信息。
 *
 * <p>
 *  字段信息
 *     orders 订单列表
 *     postfee 邮费
 *     rebate 积分返还
 *     amount 金额
 *     payment 付款
 *     payable 是否可以下单
 */
public class MallOrderGroup implements Serializable {
	
	/**
	 * Holds the same-package MallOrder type, since this file imports no other MallOrder.
	 */
	private List<MallOrder> orders;	// 订单列表
    /**
     * Boxed, so it is null when never set; callers testing it as a boolean must handle that case
     * before unboxing.
     */
    private Boolean payable;	// 是否可以下单
    /**
     * Only meaningful alongside a false payable; nothing here clears it when payable changes.
     */
    private String message;		// 无法下单原因
    private MallFullRebateData rebateData; //满返相关数据
    private List<MallFullRebateItem> rebateItems;//满返相关数据
    private Long amount;	/** 订单总额 */
    private Long postfee;	/** 邮费 */
    private Long rebate;	/** 返点 */
    private Long payment;	/** 实际付款金额 */

    public List<MallOrder> getOrders() {
        return orders;
    }

    public void setOrders(List<MallOrder> orders) {
        this.orders = orders;
    }

    public Boolean getPayable() {
        return payable;
    }

    public void setPayable(Boolean payable) {
        this.payable = payable;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
    
    public MallFullRebateData getRebateData() {
		return rebateData;
	}

	public void setRebateData(MallFullRebateData rebateData) {
		this.rebateData = rebateData;
	}

	public List<MallFullRebateItem> getRebateItems() {
		return rebateItems;
	}

	public void setRebateItems(List<MallFullRebateItem> rebateItems) {
		this.rebateItems = rebateItems;
	}
	
	public Long getAmount() {
        return amount;
    }
    
    public void setAmount(Long amount) {
        this.amount = amount;
    }
    
    public Long getPostfee() {
        return postfee;
    }
    
    public void setPostfee(Long postfee) {
        this.postfee = postfee;
    }
    
    public Long getRebate() {
        return rebate;
    }
    
    public void setRebate(Long rebate) {
        this.rebate = rebate;
    }
    
    public Long getPayment() {
        return payment;
    }
    
    public void setPayment(Long payment) {
        this.payment = payment;
    }
	
}
