/*
 * Empty Serializable type; with no explicit serialVersionUID, Java computes one from the class
 * structure.
 */
package com.bravero.webser.event.award;

import java.io.Serializable;

public class AwardRecord implements Serializable {
}
