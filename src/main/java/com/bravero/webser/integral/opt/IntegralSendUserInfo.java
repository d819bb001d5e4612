/*
 * Serializable type holding nothing but its fixed serialVersionUID.
 */
package com.bravero.webser.integral.opt;

import java.io.Serializable;

public class IntegralSendUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
