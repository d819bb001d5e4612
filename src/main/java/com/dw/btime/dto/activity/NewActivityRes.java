/*
 * Response that adds one Activity object, readable only, to the fields of CommonRes.
 */
package com.dw.btime.dto.activity;

import com.bravero.webser.commons.api.CommonRes;

public class NewActivityRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Activity acti;

    public Activity getActi() {
        return acti;
    }
}
