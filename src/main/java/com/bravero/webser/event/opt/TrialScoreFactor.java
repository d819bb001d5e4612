/*
 * Serializable type with only a fixed serialVersionUID and no state.
 */
package com.bravero.webser.event.opt;

import java.io.Serializable;

public class TrialScoreFactor implements Serializable {

    private static final long serialVersionUID = 1L;
}
