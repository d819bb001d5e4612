/*
 * Serializable type that declares no fields beyond its serialization version.
 */
package com.bravero.webser.parenting.opt;

import java.io.Serializable;

public class ParentingOperatorTagOpt implements Serializable {

    private static final long serialVersionUID = 1L;
}
