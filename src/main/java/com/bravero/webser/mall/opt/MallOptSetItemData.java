/*
 * Extends MallOptSetItem with stock and price data: sale volume, held quantity, quantity, price,
 * pricePro, toutuImgs and purchase price. Each field is set and read directly and starts null.
 */
package com.bravero.webser.mall.opt;

public class MallOptSetItemData extends MallOptSetItem {

	private Integer saleVolume;
	
	/**
	 * Held separately from quantity; nothing here derives one from the other or checks that
	 * holdQuantity stays at or below quantity.
	 */
	private Integer holdQuantity;
	
	private Integer quantity;
	
	/**
	 * The three price fields are Long, and no unit conversion or rounding happens in this class.
	 */
	private Long    price;
	
	private Long pricePro;

	/**
	 * Raw string; not split or parsed here.
	 */
	private String toutuImgs;
	
	private Long purchasePrice;

	public Integer getSaleVolume() {
		return saleVolume;
	}

	public void setSaleVolume(Integer saleVolume) {
		this.saleVolume = saleVolume;
	}

	public Integer getHoldQuantity() {
		return holdQuantity;
	}

	public void setHoldQuantity(Integer holdQuantity) {
		this.holdQuantity = holdQuantity;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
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

	public String getToutuImgs() {
		return toutuImgs;
	}

	public void setToutuImgs(String toutuImgs) {
		this.toutuImgs = toutuImgs;
	}
	
	public Long getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(Long purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	
	
}
