/*
 * Empty Serializable type that declares nothing beyond its serialVersionUID.
 */
package com.bravero.webser.activity.api;

import java.io.Serializable;

public class ActivityTip implements Serializable {

    private static final long serialVersionUID = 1L;
}
