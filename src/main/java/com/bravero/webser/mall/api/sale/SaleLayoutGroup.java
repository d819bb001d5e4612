/*
 * Serializable wrapper around one list of SaleLayout, so a list of these groups is a list of
 * layout lists. layouts is null until it is set.
 */
package com.bravero.webser.mall.api.sale;

import com.dw.btime.dto.mall.sale.SaleLayout;
import java.io.Serializable;
import java.util.List;

public class SaleLayoutGroup implements Serializable {
	private List<SaleLayout> layouts;

	public List<SaleLayout> getLayouts() {
		return layouts;
	}

	public void setLayouts(List<SaleLayout> layouts) {
		this.layouts = layouts;
	}
}
