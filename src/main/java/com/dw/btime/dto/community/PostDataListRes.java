package com.dw.btime.dto.community;

import com.bravero.webser.commons.api.CommonRes;

public class PostDataListRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
