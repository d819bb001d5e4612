package com.dw.btime.dto.news;

import com.bravero.webser.commons.api.CommonRes;

public class LibNewsDataListRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
