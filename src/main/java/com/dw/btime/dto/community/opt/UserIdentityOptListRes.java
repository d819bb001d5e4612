package com.dw.btime.dto.community.opt;

import com.bravero.webser.commons.api.CommonRes;

public class UserIdentityOptListRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
