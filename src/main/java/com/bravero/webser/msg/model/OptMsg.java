/*
 * Serializable type that declares no fields beyond its serialization version.
 */
package com.bravero.webser.msg.model;

import java.io.Serializable;

public class OptMsg implements Serializable {

    private static final long serialVersionUID = 1L;
}
