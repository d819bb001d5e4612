/*
 * Response that extends CommonRes and adds a single MallLogistics payload, readable only through
 * getData.
 */
package com.dw.btime.dto.mall;

import com.bravero.webser.mall.api.MallLogistics;
import com.bravero.webser.commons.api.CommonRes;

public class MallLogisticsRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private MallLogistics data;

    public MallLogistics getData() {
        return data;
    }
}
