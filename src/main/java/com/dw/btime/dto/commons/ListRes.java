package com.dw.btime.dto.commons;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class ListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<String> list;

    public List<String> getList() {
        return list;
    }
}
