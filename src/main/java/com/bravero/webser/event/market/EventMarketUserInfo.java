/*
 * Serializable type with no state apart from its serialVersionUID.
 */
package com.bravero.webser.event.market;

import java.io.Serializable;

public class EventMarketUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
