package com.dw.btime.dto.litclass.zhaMachine;

import java.io.Serializable;

public class CardSignDataItem implements Serializable {

    private static final long serialVersionUID = 1L;
}
