package com.dw.btime.dto.litclass;

import com.bravero.webser.commons.api.CommonRes;

public class StudentListRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
