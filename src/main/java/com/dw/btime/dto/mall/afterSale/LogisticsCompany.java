package com.dw.btime.dto.mall.afterSale;

import java.io.Serializable;

public class LogisticsCompany implements Serializable {

    private static final long serialVersionUID = 1L;
}
