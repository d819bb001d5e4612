/*
 * Response body for a sale home view. It adds four read-only values to CommonRes: a list of
 * SaleItem groups, a list of MallItemRecommend entries, a search flag and a default search key.
 */
package com.dw.btime.dto.mall.sale;

import com.dw.btime.dto.mall.MallItemRecommend;
import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class SaleHomeRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<SaleItem> items;

    public List<SaleItem> getItems() {
        return items;
    }

    private List<MallItemRecommend> recommends;

    public List<MallItemRecommend> getRecommends() {
        return recommends;
    }

    /**
     * This is a boxed Boolean, so it can be null. Unboxing it in a condition such as if
     * (getSearchSupport()) throws NullPointerException when it was never set.
     */
    private Boolean searchSupport;

    public Boolean getSearchSupport() {
        return searchSupport;
    }

    private String defaultSearchKey;

    public String getDefaultSearchKey() {
        return defaultSearchKey;
    }
}
