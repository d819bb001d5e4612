package com.dw.btime.dto.baby;

import com.bravero.webser.commons.api.CommonRes;

public class BindRelativeRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
