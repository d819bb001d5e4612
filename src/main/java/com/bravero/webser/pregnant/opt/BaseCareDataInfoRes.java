/*
 * Response type extending CommonRes that adds no fields of its own.
 */
package com.bravero.webser.pregnant.opt;

import com.bravero.webser.commons.api.CommonRes;

public class BaseCareDataInfoRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
