package com.bravero.webser.parenting.api;

import com.bravero.webser.commons.api.CommonRes;

public class ParentingTaskDoneRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
