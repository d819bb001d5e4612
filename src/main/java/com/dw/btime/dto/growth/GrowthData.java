package com.dw.btime.dto.growth;

import java.io.Serializable;

public class GrowthData implements Serializable {

    private static final long serialVersionUID = 1L;
}
