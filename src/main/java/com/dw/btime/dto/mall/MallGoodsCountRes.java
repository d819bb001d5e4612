package com.dw.btime.dto.mall;

import com.bravero.webser.commons.api.CommonRes;

/**
 * Response carrying one Integer count beside CommonRes; the count is null when it was not set.
 */
public class MallGoodsCountRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Integer count;

    public Integer getCount() {
        return count;
    }
}
