/*
 * Serializable type that declares no fields beyond its serialization version.
 */
package com.bravero.webser.mall.opt.erp.wangdiantong;

import java.io.Serializable;

public class WdtLogisticsAckError implements Serializable {

    private static final long serialVersionUID = 1L;
}
