/*
 * Carries a reduced set of item values (numIId, quantity, pricePro and member data) with the same
 * names and types as the matching MallItemData fields. Plain bean without logic: all four start
 * null, and the member data object is stored and returned by reference.
 */
package com.bravero.webser.mall.api;


import com.dw.btime.dto.mall.MallItemMemberData;
public class MallItemPriceInfo {
	private Long numIId;
	private Integer quantity;
	private Long pricePro;
	private MallItemMemberData itemMemberData;
	public Long getNumIId() {
		return numIId;
	}
	public void setNumIId(Long numIId) {
		this.numIId = numIId;
	}
	public Integer getQuantity() {
		return quantity;
	}
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
	public Long getPricePro() {
		return pricePro;
	}
	public void setPricePro(Long pricePro) {
		this.pricePro = pricePro;
	}
	public MallItemMemberData getItemMemberData() {
		return itemMemberData;
	}
	public void setItemMemberData(MallItemMemberData itemMemberData) {
		this.itemMemberData = itemMemberData;
	}
}
