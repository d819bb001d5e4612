package com.dw.btime.dto.event;

import com.bravero.webser.commons.api.CommonRes;

public class EventTopicRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
