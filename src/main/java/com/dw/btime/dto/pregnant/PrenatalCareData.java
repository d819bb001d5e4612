package com.dw.btime.dto.pregnant;

import java.io.Serializable;

public class PrenatalCareData implements Serializable {

    private static final long serialVersionUID = 1L;
}
