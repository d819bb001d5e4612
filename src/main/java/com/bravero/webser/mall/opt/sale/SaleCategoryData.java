/*
 * Serializable type that declares no fields beyond its serialization version.
 */
package com.bravero.webser.mall.opt.sale;

import java.io.Serializable;

public class SaleCategoryData implements Serializable {

    private static final long serialVersionUID = 1L;
}
