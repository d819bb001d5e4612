package com.dw.btime.dto.mall.express;

import com.bravero.webser.commons.api.CommonRes;

public class ExpressMultiDataRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
