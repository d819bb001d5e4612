package com.bravero.webser.activity.api;

import com.bravero.webser.commons.api.CommonRes;

public class ActivityRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
