/*
 * Adds no fields or methods to CommonRes beyond its own serialization version.
 */
package com.bravero.webser.mall.api.erp.printexpress;

import com.bravero.webser.commons.api.CommonRes;

public class PrintExpressRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
