package com.dw.btime.dto.remind;

import com.bravero.webser.commons.api.CommonRes;

public class UserRemindConfigRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
