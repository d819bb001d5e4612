/*
 * Response that adds one Relative object, readable only, to the fields of CommonRes.
 */
package com.dw.btime.dto.baby;

import com.bravero.webser.baby.api.Relative;
import com.bravero.webser.commons.api.CommonRes;

public class RelativeRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Relative relative;

    public Relative getRelative() {
        return relative;
    }
}
