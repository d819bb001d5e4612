package com.dw.btime.dto.idea;

import com.bravero.webser.commons.api.CommonRes;

public class UserIdeaItemListRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
