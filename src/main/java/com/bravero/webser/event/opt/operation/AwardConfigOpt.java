/*
 * Serializable type declaring nothing but its fixed serialVersionUID constant.
 */
package com.bravero.webser.event.opt.operation;

import java.io.Serializable;

public class AwardConfigOpt implements Serializable {

    private static final long serialVersionUID = 1L;
}
