package com.dw.btime.dto.mall;

import com.bravero.webser.commons.api.CommonRes;

/**
 * Response wrapping one MallAddress beside CommonRes; the value is null when none is set.
 */
public class MallAddressRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private MallAddress address;

    public MallAddress getAddress() {
        return address;
    }
}
