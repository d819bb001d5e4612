/*
 * Empty Serializable type that declares only a fixed serialVersionUID.
 */
package com.bravero.webser.audit.opt;

import java.io.Serializable;

public class LimitFileInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
