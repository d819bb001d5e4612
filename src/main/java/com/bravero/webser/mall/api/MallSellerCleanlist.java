/*
 * Holds one checklist record for a seller. Each area (on-sale, delisted, zero-stock SKUs, seckill,
 * to-do, orders to review, orders to ship, after-sale and topic goods) has an Integer count beside
 * a String check field, and there is one overall status. The class only stores values: nothing
 * ties a count to its check string or updates status when counts change. Accessor names mirror the
 * field spellings exactly.
 */
package com.bravero.webser.mall.api;

import java.io.Serializable;

public class MallSellerCleanlist implements Serializable{

	
	/**
	 * Record id, separate from sid, which the field comment gives as the seller id.
	 */
	private Long id;        // ID
	private Long sid;        // 商家ID
	/**
	 * Counts are boxed, so an unset count reads as null rather than 0.
	 */
	private Integer aviableGoodsCount;  // 在售商品数量
	private String aviableGoodsCheck;  // 在售商品数量检查
	private Integer delistGoodsCount;   // 下架商品数量
	private String delistGoodsCheck;   // 下架商品数量检查
	/**
	 * Counts SKUs rather than goods, unlike the neighbouring counters, per its field comment.
	 */
	private Integer singleGoodCount;    // 0库存sku数量
	private String singleGoodCheck;    // 0库存sku数量检查
	/**
	 * The count accessors use secKill while the check accessors use seckill, so bean-based mappers
	 * see two differently cased property names; renaming either field's accessors changes the name
	 * those mappers see.
	 */
	private Integer secKillGoodsCount;  // 秒杀商品数量
	private String seckillGoodsCheck;  // 秒杀商品检查
	private Integer todoGoodsCount;  // 待办商品数量
	private String todoGoodsCheck;  // 待办商品检查
	private Integer toCheckOrderCount;  // 待审核订单数量
	private String toCheckOrderCheck;  // 待审核订单检查
	private Integer toDeliverOrderCount; // 待发货单数量
	private String toDeliverOrderCheck; // 待发货订单检查
	private Integer afterSaleGoodsCount; //售后商品数量
	private String afterSaleGoodsCheck;  //售后商品检查
	/**
	 * Boxed flag for whether the checks were run; null until set, and no setter here changes it as
	 * a side effect.
	 */
	private Integer status;				//是否检查过
	/**
	 * Topic counters sit last among the fields but their accessors come first; field order has no
	 * effect on behaviour.
	 */
	private Integer topicGoodsCount;	//专辑集合
	private String topicGoodsCheck;		//专辑集合检查

	public Integer getTopicGoodsCount() {
		return topicGoodsCount;
	}

	public void setTopicGoodsCount(Integer topicGoodsCount) {
		this.topicGoodsCount = topicGoodsCount;
	}

	public String getTopicGoodsCheck() {
		return topicGoodsCheck;
	}

	public void setTopicGoodsCheck(String topicGoodsCheck) {
		this.topicGoodsCheck = topicGoodsCheck;
	}

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getSid() {
		return sid;
	}
	public void setSid(Long sid) {
		this.sid = sid;
	}
	public Integer getAviableGoodsCount() {
		return aviableGoodsCount;
	}
	public void setAviableGoodsCount(Integer aviableGoodsCount) {
		this.aviableGoodsCount = aviableGoodsCount;
	}
	public String getAviableGoodsCheck() {
		return aviableGoodsCheck;
	}
	public void setAviableGoodsCheck(String aviableGoodsCheck) {
		this.aviableGoodsCheck = aviableGoodsCheck;
	}
	public Integer getDelistGoodsCount() {
		return delistGoodsCount;
	}
	public void setDelistGoodsCount(Integer delistGoodsCount) {
		this.delistGoodsCount = delistGoodsCount;
	}
	public String getDelistGoodsCheck() {
		return delistGoodsCheck;
	}
	public void setDelistGoodsCheck(String delistGoodsCheck) {
		this.delistGoodsCheck = delistGoodsCheck;
	}
	public Integer getSingleGoodCount() {
		return singleGoodCount;
	}
	public void setSingleGoodCount(Integer singleGoodCount) {
		this.singleGoodCount = singleGoodCount;
	}
	public String getSingleGoodCheck() {
		return singleGoodCheck;
	}
	public void setSingleGoodCheck(String singleGoodCheck) {
		this.singleGoodCheck = singleGoodCheck;
	}
	public Integer getSecKillGoodsCount() {
		return secKillGoodsCount;
	}
	public void setSecKillGoodsCount(Integer secKillGoodsCount) {
		this.secKillGoodsCount = secKillGoodsCount;
	}
	public String getSeckillGoodsCheck() {
		return seckillGoodsCheck;
	}
	public void setSeckillGoodsCheck(String seckillGoodsCheck) {
		this.seckillGoodsCheck = seckillGoodsCheck;
	}
	public Integer getTodoGoodsCount() {
		return todoGoodsCount;
	}
	public void setTodoGoodsCount(Integer todoGoodsCount) {
		this.todoGoodsCount = todoGoodsCount;
	}
	public String getTodoGoodsCheck() {
		return todoGoodsCheck;
	}
	public void setTodoGoodsCheck(String todoGoodsCheck) {
		this.todoGoodsCheck = todoGoodsCheck;
	}
	public Integer getToCheckOrderCount() {
		return toCheckOrderCount;
	}
	public void setToCheckOrderCount(Integer toCheckOrderCount) {
		this.toCheckOrderCount = toCheckOrderCount;
	}
	public String getToCheckOrderCheck() {
		return toCheckOrderCheck;
	}
	public void setToCheckOrderCheck(String toCheckOrderCheck) {
		this.toCheckOrderCheck = toCheckOrderCheck;
	}
	public Integer getToDeliverOrderCount() {
		return toDeliverOrderCount;
	}
	public void setToDeliverOrderCount(Integer toDeliverOrderCount) {
		this.toDeliverOrderCount = toDeliverOrderCount;
	}
	public String getToDeliverOrderCheck() {
		return toDeliverOrderCheck;
	}
	public void setToDeliverOrderCheck(String toDeliverOrderCheck) {
		this.toDeliverOrderCheck = toDeliverOrderCheck;
	}
	public Integer getAfterSaleGoodsCount() {
		return afterSaleGoodsCount;
	}
	public void setAfterSaleGoodsCount(Integer afterSaleGoodsCount) {
		this.afterSaleGoodsCount = afterSaleGoodsCount;
	}
	public String getAfterSaleGoodsCheck() {
		return afterSaleGoodsCheck;
	}
	public void setAfterSaleGoodsCheck(String afterSaleGoodsCheck) {
		this.afterSaleGoodsCheck = afterSaleGoodsCheck;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	
	
	
}
