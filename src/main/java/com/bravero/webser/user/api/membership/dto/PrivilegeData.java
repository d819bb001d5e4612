/*
 * Empty serializable type whose only member is a fixed serialVersionUID.
 */
package com.bravero.webser.user.api.membership.dto;

import java.io.Serializable;

public class PrivilegeData implements Serializable {

    private static final long serialVersionUID = 1L;
}
