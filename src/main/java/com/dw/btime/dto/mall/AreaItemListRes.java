package com.dw.btime.dto.mall;

import com.bravero.webser.commons.api.CommonRes;

public class AreaItemListRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
