/*
 * Serializable record for one seckill item entry, holding the item numIId and title, secid, an
 * order value, schItemId, total quantity, focusNum and siSeq. Every field starts null and is set
 * and read directly with no checks.
 */
package com.bravero.webser.mall.opt;

import java.io.Serializable;

public class MallOptSeckillItem implements Serializable {

	private Long numIId;
	
	private String title;
	
	/**
	 * secid is an Integer, while numIId, schItemId and siSeq are Long.
	 */
	private Integer secid;
	
	private Integer order;
	
	private Long schItemId;
	
	/**
	 * totalQuantity and focusNum are boxed and start null, so arithmetic on them needs a null
	 * check first.
	 */
	private Integer totalQuantity;
	
	private Integer focusNum;
	
	/**
	 * Stored as given; this class never generates or increments it.
	 */
	private Long siSeq;

	public Long getNumIId() {
		return numIId;
	}

	public void setNumIId(Long numIId) {
		this.numIId = numIId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getSecid() {
		return secid;
	}

	public void setSecid(Integer secid) {
		this.secid = secid;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public Long getSchItemId() {
		return schItemId;
	}

	public void setSchItemId(Long schItemId) {
		this.schItemId = schItemId;
	}

	public Integer getTotalQuantity() {
		return totalQuantity;
	}

	public void setTotalQuantity(Integer totalQuantity) {
		this.totalQuantity = totalQuantity;
	}

	public Integer getFocusNum() {
		return focusNum;
	}

	public void setFocusNum(Integer focusNum) {
		this.focusNum = focusNum;
	}

	public Long getSiSeq() {
		return siSeq;
	}

	public void setSiSeq(Long siSeq) {
		this.siSeq = siSeq;
	}
    
    
}
