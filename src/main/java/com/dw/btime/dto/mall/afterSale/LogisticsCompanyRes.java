package com.dw.btime.dto.mall.afterSale;

import com.bravero.webser.commons.api.CommonRes;

public class LogisticsCompanyRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
