/*
 * Serializable type holding only a fixed serialVersionUID and no state.
 */
package com.bravero.webser.event.opt.pg;

import java.io.Serializable;

public class PGConfigInternal implements Serializable {

    private static final long serialVersionUID = 1L;
}
