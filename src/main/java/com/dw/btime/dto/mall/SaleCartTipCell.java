/*
 * Cell that groups SaleCartTip entries with a type code and a prefix string. The tip list is
 * returned as stored, not copied, and is null when unset.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.mall.sale.SaleCartTip;
import java.util.List;
import java.io.Serializable;

public class SaleCartTipCell implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<SaleCartTip> tip;

    public List<SaleCartTip> getTip() {
        return tip;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    private String prefix;

    public String getPrefix() {
        return prefix;
    }
}
