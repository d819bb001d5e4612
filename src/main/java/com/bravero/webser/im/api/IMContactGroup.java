/*
 * Serializable type declaring only its fixed serialVersionUID constant.
 */
package com.bravero.webser.im.api;

import java.io.Serializable;

public class IMContactGroup implements Serializable {

    private static final long serialVersionUID = 1L;
}
