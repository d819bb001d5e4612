/*
 * Serializable type that declares no fields beyond its serialization version.
 */
package com.bravero.webser.mall.opt.erp.papagou;

import java.io.Serializable;

public class StockData implements Serializable {

    private static final long serialVersionUID = 1L;
}
