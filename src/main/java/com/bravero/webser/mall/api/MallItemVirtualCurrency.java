/*
 * Plain bean for one item record listed by MallItemVirtualCurrencyRes: numIId, mid, title, outIId,
 * price, pricePro and quantity, each with a getter and setter and no logic. All fields are wrapper
 * types starting null, so callers that unbox price, pricePro or quantity must handle the unset
 * case.
 */
package com.bravero.webser.mall.api;

import com.bravero.webser.base.BaseObject;

public class MallItemVirtualCurrency extends BaseObject {

	private Long numIId;
	private Long mid;
	private String title;
	private String outIId;
	private Long price;
	private Long pricePro;
	private Integer quantity;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Long getNumIId() {
		return numIId;
	}
	public void setNumIId(Long numIId) {
		this.numIId = numIId;
	}
	public Long getMid() {
		return mid;
	}
	public void setMid(Long mid) {
		this.mid = mid;
	}
	public String getOutIId() {
		return outIId;
	}
	public void setOutIId(String outIId) {
		this.outIId = outIId;
	}
	public Long getPrice() {
		return price;
	}
	public void setPrice(Long price) {
		this.price = price;
	}
	public Long getPricePro() {
		return pricePro;
	}
	public void setPricePro(Long pricePro) {
		this.pricePro = pricePro;
	}
	public Integer getQuantity() {
		return quantity;
	}
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

}
