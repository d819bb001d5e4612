/*
 * Serializable type that holds nothing but a serialVersionUID.
 */
package com.bravero.webser.commons.opt;

import java.io.Serializable;

public class H5Page implements Serializable {

    private static final long serialVersionUID = 1L;
}
