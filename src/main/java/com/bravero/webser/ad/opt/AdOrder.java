/*
 * Empty Serializable type that holds only a fixed serialVersionUID.
 */
package com.bravero.webser.ad.opt;

import java.io.Serializable;

public class AdOrder implements Serializable {

    private static final long serialVersionUID = 1L;
}
