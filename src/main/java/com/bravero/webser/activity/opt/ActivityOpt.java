/*
 * Serializable type with no instance fields; only serialVersionUID is declared.
 */
package com.bravero.webser.activity.opt;

import java.io.Serializable;

public class ActivityOpt implements Serializable {

    private static final long serialVersionUID = 1L;
}
