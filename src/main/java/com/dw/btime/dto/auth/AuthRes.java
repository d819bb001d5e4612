package com.dw.btime.dto.auth;

import com.bravero.webser.commons.api.CommonRes;

public class AuthRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
