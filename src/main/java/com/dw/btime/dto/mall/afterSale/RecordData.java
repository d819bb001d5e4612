package com.dw.btime.dto.mall.afterSale;

import java.io.Serializable;

public class RecordData implements Serializable {

    private static final long serialVersionUID = 1L;
}
