/*
 * Serializable type holding nothing but its fixed serialVersionUID.
 */
package com.bravero.webser.litclass.opt.yunEdu;

import java.io.Serializable;

public class CardSignSettings implements Serializable {

    private static final long serialVersionUID = 1L;
}
