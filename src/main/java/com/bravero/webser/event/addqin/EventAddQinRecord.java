/*
 * Serializable type with no instance state apart from serialVersionUID.
 */
package com.bravero.webser.event.addqin;

import java.io.Serializable;

public class EventAddQinRecord implements Serializable {

    private static final long serialVersionUID = 1L;
}
