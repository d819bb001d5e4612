package com.dw.btime.dto.mall.sale;

import com.bravero.webser.commons.api.CommonRes;

public class SaleFieldTopicListRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
