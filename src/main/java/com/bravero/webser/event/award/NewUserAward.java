/*
 * Empty Serializable type that declares no explicit serialVersionUID, so the JVM computes one.
 */
package com.bravero.webser.event.award;

import java.io.Serializable;

public class NewUserAward implements Serializable {
}
