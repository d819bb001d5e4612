/*
 * Serializable type with a fixed serialVersionUID and no fields of its own.
 */
package com.bravero.webser.im.api;

import java.io.Serializable;

public class IMAgentSessionType implements Serializable {

    private static final long serialVersionUID = 1L;
}
