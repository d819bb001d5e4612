/*
 * Empty serializable type whose only member is a fixed serialVersionUID.
 */
package com.bravero.webser.promotion.opt;

import java.io.Serializable;

public class PromotionActivityTipData implements Serializable {

    private static final long serialVersionUID = 1L;
}
