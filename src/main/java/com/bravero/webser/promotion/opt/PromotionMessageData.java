/*
 * Empty serializable type whose only member is a fixed serialVersionUID.
 */
package com.bravero.webser.promotion.opt;

import java.io.Serializable;

public class PromotionMessageData implements Serializable {

    private static final long serialVersionUID = 1L;
}
