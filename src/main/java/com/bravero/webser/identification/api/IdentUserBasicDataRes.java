package com.bravero.webser.identification.api;

import com.bravero.webser.commons.api.CommonRes;

public class IdentUserBasicDataRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
