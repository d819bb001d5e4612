/*
 * CommonRes subclass that adds nothing beyond the shared status fields.
 */
package com.bravero.webser.commons.api;

import com.bravero.webser.commons.api.CommonRes;

public class ShortUrlRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
