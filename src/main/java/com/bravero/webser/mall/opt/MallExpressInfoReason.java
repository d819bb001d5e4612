/*
 * Serializable type with no fields or accessors, only its fixed version id.
 */
package com.bravero.webser.mall.opt;

import java.io.Serializable;

public class MallExpressInfoReason implements Serializable {

    private static final long serialVersionUID = 1L;
}
