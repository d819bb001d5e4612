/*
 * Empty Serializable type whose only declaration is serialVersionUID.
 */
package com.bravero.webser.event.addActi;

import java.io.Serializable;

public class EventAddActiRecord implements Serializable {

    private static final long serialVersionUID = 1L;
}
