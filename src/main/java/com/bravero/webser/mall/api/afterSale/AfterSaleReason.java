package com.bravero.webser.mall.api.afterSale;

import java.io.Serializable;

public class AfterSaleReason implements Serializable {

    private static final long serialVersionUID = 1L;
}
