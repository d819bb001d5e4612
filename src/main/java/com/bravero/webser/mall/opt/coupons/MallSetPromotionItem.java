package com.bravero.webser.mall.opt.coupons;

import java.io.Serializable;

public class MallSetPromotionItem implements Serializable {

    private static final long serialVersionUID = 1L;
}
