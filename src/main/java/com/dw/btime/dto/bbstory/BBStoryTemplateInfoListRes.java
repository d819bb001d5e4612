package com.dw.btime.dto.bbstory;

import com.bravero.webser.commons.api.CommonRes;

public class BBStoryTemplateInfoListRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
