/*
 * Declares no fields besides its serialization version, so instances carry no data.
 */
package com.bravero.webser.mall.api.erp;

import java.io.Serializable;

public class ErpInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
