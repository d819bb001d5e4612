/*
 * Serializable type holding nothing but serialVersionUID 1.
 */
package com.bravero.webser.event.invite;

import java.io.Serializable;

public class EventInviteFollow implements Serializable {

    private static final long serialVersionUID = 1L;
}
