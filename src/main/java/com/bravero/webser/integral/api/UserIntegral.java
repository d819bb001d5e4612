/*
 * Serializable type with a fixed serialVersionUID and no fields of its own.
 */
package com.bravero.webser.integral.api;

import java.io.Serializable;

public class UserIntegral implements Serializable {

    private static final long serialVersionUID = 1L;
}
