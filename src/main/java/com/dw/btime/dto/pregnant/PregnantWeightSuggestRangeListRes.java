package com.dw.btime.dto.pregnant;

import com.bravero.webser.commons.api.CommonRes;

public class PregnantWeightSuggestRangeListRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
