package com.dw.btime.dto.vaccine;

import java.io.Serializable;

public class VaccineInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
