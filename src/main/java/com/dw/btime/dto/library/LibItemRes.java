/*
 * Response extending CommonRes with a single data string exposed by getData.
 */
package com.dw.btime.dto.library;

import com.bravero.webser.commons.api.CommonRes;

public class LibItemRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private String data;

    public String getData() {
        return data;
    }
}
