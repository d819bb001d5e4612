/*
 * Response that adds one QuickLike, readable only, to the fields of CommonRes.
 */
package com.dw.btime.dto.activity;

import com.bravero.webser.commons.api.CommonRes;

public class QuickLikeRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private QuickLike quickLike;

    public QuickLike getQuickLike() {
        return quickLike;
    }
}
