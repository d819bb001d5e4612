/*
 * Serializable type with no state except a fixed serialVersionUID.
 */
package com.bravero.webser.commons.api.logevent;

import java.io.Serializable;

public class LogEventV1 implements Serializable {

    private static final long serialVersionUID = 1L;
}
