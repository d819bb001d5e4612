/*
 * Serializable type that declares no fields beyond its serialization version.
 */
package com.bravero.webser.mall.opt.afterSale;

import java.io.Serializable;

public class AfterSaleOptLog implements Serializable {

    private static final long serialVersionUID = 1L;
}
