/*
 * Extends SaleTopicDTO with two sort inputs, firstLevel and rate, kept as boxed values that stay
 * null until set and are never computed here.
 */
package com.bravero.webser.mall.opt.workbench;

public class SaleTopicSortDTO extends SaleTopicDTO {

	private static final long serialVersionUID = -7001753364883112165L;

	private Integer firstLevel;

	private Double rate;

	public Integer getFirstLevel() {
		return firstLevel;
	}

	public void setFirstLevel(Integer firstLevel) {
		this.firstLevel = firstLevel;
	}

	public Double getRate() {
		return rate;
	}

	public void setRate(Double rate) {
		this.rate = rate;
	}

}
