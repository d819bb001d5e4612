package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallItemMemberData implements Serializable {

    private static final long serialVersionUID = 1L;
}
