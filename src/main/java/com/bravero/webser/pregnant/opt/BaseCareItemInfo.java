/*
 * Empty serializable type whose only member is a fixed serialVersionUID.
 */
package com.bravero.webser.pregnant.opt;

import java.io.Serializable;

public class BaseCareItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
