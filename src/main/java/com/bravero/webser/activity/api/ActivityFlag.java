/*
 * Serializable type with no instance state, only a serialVersionUID of 1.
 */
package com.bravero.webser.activity.api;

import java.io.Serializable;

public class ActivityFlag implements Serializable {

    private static final long serialVersionUID = 1L;
}
