/*
 * Empty serializable type whose only member is a fixed serialVersionUID.
 */
package com.bravero.webser.statis.opt;

import java.io.Serializable;

public class PayAccountDailySumInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
