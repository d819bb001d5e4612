/*
 * Response that adds an Integer type and a jsonData string to CommonRes; the string is held as
 * given and is not parsed here.
 */
package com.dw.btime.dto.baby;

import com.bravero.webser.commons.api.CommonRes;

public class CodeResultRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Integer type;

    public Integer getType() {
        return type;
    }

    private String jsonData;

    public String getJsonData() {
        return jsonData;
    }
}
