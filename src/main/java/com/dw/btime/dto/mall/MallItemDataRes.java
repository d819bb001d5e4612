package com.dw.btime.dto.mall;

import com.bravero.webser.mall.api.MallItemData;
import com.bravero.webser.commons.api.CommonRes;

/**
 * Response wrapping one MallItemData from the mall api package beside CommonRes; the value is null
 * when absent.
 */
public class MallItemDataRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private MallItemData item;

    public MallItemData getItem() {
        return item;
    }
}
