/*
 * Serializable type declaring only its fixed serialVersionUID and no fields.
 */
package com.bravero.webser.im.opt;

import java.io.Serializable;

public class IMWhiteUser implements Serializable {

    private static final long serialVersionUID = 1L;
}
