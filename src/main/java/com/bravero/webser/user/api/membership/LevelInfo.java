/*
 * Empty serializable type whose only member is a fixed serialVersionUID.
 */
package com.bravero.webser.user.api.membership;

import java.io.Serializable;

public class LevelInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
