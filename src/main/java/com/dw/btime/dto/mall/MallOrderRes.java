/*
 * Wraps a single MallOrder as the data payload of a CommonRes response.
 */
package com.dw.btime.dto.mall;

import com.bravero.webser.commons.api.CommonRes;

public class MallOrderRes extends CommonRes {
    private MallOrder data;

    public void setData(MallOrder data) {
        this.data = data;
    }

    public MallOrder getData() {
        return data;
    }
}
