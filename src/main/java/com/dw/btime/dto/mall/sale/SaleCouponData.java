package com.dw.btime.dto.mall.sale;

import java.io.Serializable;

public class SaleCouponData implements Serializable {

    private static final long serialVersionUID = 1L;
}
