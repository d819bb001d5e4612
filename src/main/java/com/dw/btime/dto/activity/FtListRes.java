package com.dw.btime.dto.activity;

import com.bravero.webser.commons.api.CommonRes;

public class FtListRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
