package com.bravero.webser.mall.api.sale;

import java.io.Serializable;

public class SaleShipInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
