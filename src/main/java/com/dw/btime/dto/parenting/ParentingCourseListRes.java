package com.dw.btime.dto.parenting;

import com.bravero.webser.commons.api.CommonRes;

public class ParentingCourseListRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
