/*
 * Serializable type that declares no fields beyond its serialization version.
 */
package com.bravero.webser.mall.opt.erp.guanyi;

import java.io.Serializable;

public class GYParamData implements Serializable {

    private static final long serialVersionUID = 1L;
}
