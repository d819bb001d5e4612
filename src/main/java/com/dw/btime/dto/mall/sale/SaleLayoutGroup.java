/*
 * Wraps a list of SaleLayout entries into one group, and SaleLayoutGroupListRes returns a list of
 * these groups.
 */
package com.dw.btime.dto.mall.sale;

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
