/*
 * Empty Serializable type that holds only a serialVersionUID constant.
 */
package com.bravero.webser.bbstory.api;

import java.io.Serializable;

public class Text implements Serializable {

    private static final long serialVersionUID = 1L;
}
