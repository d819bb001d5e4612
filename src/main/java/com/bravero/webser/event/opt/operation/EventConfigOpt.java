/*
 * Serializable type with a fixed serialVersionUID and no fields of its own.
 */
package com.bravero.webser.event.opt.operation;

import java.io.Serializable;

public class EventConfigOpt implements Serializable {

    private static final long serialVersionUID = 1L;
}
