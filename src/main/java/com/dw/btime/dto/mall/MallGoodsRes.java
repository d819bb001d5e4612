package com.dw.btime.dto.mall;

import com.bravero.webser.commons.api.CommonRes;

/**
 * Response with one MallGoods and a separate Integer cartCount beside CommonRes; each is null when
 * absent.
 */
public class MallGoodsRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private MallGoods goods;

    public MallGoods getGoods() {
        return goods;
    }

    private Integer cartCount;

    public Integer getCartCount() {
        return cartCount;
    }
}
