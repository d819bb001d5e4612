/*
 * Declares no fields or methods; it only implements Serializable.
 */
package com.bravero.webser.integral.api;

import java.io.Serializable;

public class IntegralexchangeSerial implements Serializable {
}
