package com.bravero.webser.forum.api;

import com.bravero.webser.commons.api.CommonRes;

public class NewTopicRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
