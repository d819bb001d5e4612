/*
 * Serializable type that declares no fields beyond its serialization version.
 */
package com.bravero.webser.mall.opt.seller;

import java.io.Serializable;

public class SellerRefundAddress implements Serializable {

    private static final long serialVersionUID = 1L;
}
