package com.dw.btime.dto.parenting;

import com.bravero.webser.commons.api.CommonRes;

public class ParentingCourseChapterDetailRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
