/*
 * Extends the common response type with one MallReject payload, exposed through a getter only.
 */
package com.bravero.webser.mall.api;

import com.bravero.webser.commons.api.CommonRes;

public class MallRejectRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private MallReject reject;

    public MallReject getReject() {
        return reject;
    }
}
