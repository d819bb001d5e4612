package com.dw.btime.dto.vaccine;

import com.bravero.webser.commons.api.CommonRes;

public class BabyVaccineListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private String list;

    public String getList() {
        return list;
    }
}
