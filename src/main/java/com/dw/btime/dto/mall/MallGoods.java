package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallGoods implements Serializable {

    private static final long serialVersionUID = 1L;
}
