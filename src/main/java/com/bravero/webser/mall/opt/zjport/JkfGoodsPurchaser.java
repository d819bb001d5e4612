/*
 * Serializable type that declares no fields beyond its serialization version.
 */
package com.bravero.webser.mall.opt.zjport;

import java.io.Serializable;

public class JkfGoodsPurchaser implements Serializable {

    private static final long serialVersionUID = 1L;
}
