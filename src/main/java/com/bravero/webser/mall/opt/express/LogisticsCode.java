/*
 * Serializable type that declares no fields beyond its serialization version.
 */
package com.bravero.webser.mall.opt.express;

import java.io.Serializable;

public class LogisticsCode implements Serializable {

    private static final long serialVersionUID = 1L;
}
