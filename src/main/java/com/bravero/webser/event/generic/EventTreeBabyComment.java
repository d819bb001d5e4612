/*
 * Empty Serializable type whose only member is serialVersionUID.
 */
package com.bravero.webser.event.generic;

import java.io.Serializable;

public class EventTreeBabyComment implements Serializable {

    private static final long serialVersionUID = 1L;
}
