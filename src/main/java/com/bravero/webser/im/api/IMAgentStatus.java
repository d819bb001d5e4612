/*
 * Serializable type holding only its fixed serialVersionUID and no state.
 */
package com.bravero.webser.im.api;

import java.io.Serializable;

public class IMAgentStatus implements Serializable {

    private static final long serialVersionUID = 1L;
}
