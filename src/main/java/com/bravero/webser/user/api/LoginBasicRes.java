package com.bravero.webser.user.api;

import com.bravero.webser.commons.api.CommonRes;

public class LoginBasicRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
