package com.dw.btime.dto.litclass;

import com.bravero.webser.commons.api.CommonRes;

public class LitClassAndBabyListRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
