package com.bravero.webser.parentassist.api;

import com.bravero.webser.commons.api.CommonRes;

public class AssistantMilestoneListRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
