package com.dw.btime.dto.mall;

import com.bravero.webser.commons.api.CommonRes;

/**
 * Response wrapping one MallIDCardData beside CommonRes; the value is null when absent.
 */
public class MallIDCardDataRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private MallIDCardData data;

    public MallIDCardData getData() {
        return data;
    }
}
