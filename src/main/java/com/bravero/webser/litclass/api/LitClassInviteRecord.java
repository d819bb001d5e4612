/*
 * Serializable type with only a fixed serialVersionUID and no fields.
 */
package com.bravero.webser.litclass.api;

import java.io.Serializable;

public class LitClassInviteRecord implements Serializable {

    private static final long serialVersionUID = 1L;
}
