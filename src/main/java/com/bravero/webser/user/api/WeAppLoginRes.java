/*
 * Adds nothing to LoginRes; it only provides a distinct response type.
 */
package com.bravero.webser.user.api;

public class WeAppLoginRes extends LoginRes {
}
