/*
 * Response wrapper that adds a list of SearchItem results to CommonRes. The getter returns the
 * stored list itself, so edits to it change this response.
 */
package com.dw.btime.dto.mall.sale;

import com.bravero.webser.commons.api.SearchItem;
import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class SaleSearchItemListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<SearchItem> list;

    public List<SearchItem> getList() {
        return list;
    }
}
