/*
 * Empty serializable type whose only member is a fixed serialVersionUID.
 */
package com.bravero.webser.remind.opt;

import java.io.Serializable;

public class RemindRefreshLogOpt implements Serializable {

    private static final long serialVersionUID = 1L;
}
