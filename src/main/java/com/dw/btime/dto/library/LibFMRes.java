/*
 * Response extending CommonRes that wraps one LibFM, returned by getData.
 */
package com.dw.btime.dto.library;

import com.bravero.webser.commons.api.CommonRes;

public class LibFMRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private LibFM data;

    public LibFM getData() {
        return data;
    }
}
