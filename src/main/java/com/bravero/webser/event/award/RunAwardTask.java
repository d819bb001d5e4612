/*
 * Declares an empty class with no fields or methods.
 */
package com.bravero.webser.event.award;

public class RunAwardTask {
}
