package com.dw.btime.dto.commons;

import com.bravero.webser.commons.api.CommonRes;

public class ListRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
