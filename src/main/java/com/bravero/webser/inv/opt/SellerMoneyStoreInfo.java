/*
 * Serializable type with only a fixed serialVersionUID and no state.
 */
package com.bravero.webser.inv.opt;

import java.io.Serializable;

public class SellerMoneyStoreInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
