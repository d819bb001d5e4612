/*
 * Empty Serializable type whose only member is a fixed serialVersionUID.
 */
package com.bravero.webser.activity.api;

import java.io.Serializable;

public class ActivityDataDeleteList implements Serializable {

    private static final long serialVersionUID = 1L;
}
