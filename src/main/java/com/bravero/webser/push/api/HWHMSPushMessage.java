/*
 * Empty serializable type whose only member is a fixed serialVersionUID.
 */
package com.bravero.webser.push.api;

import java.io.Serializable;

public class HWHMSPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;
}
