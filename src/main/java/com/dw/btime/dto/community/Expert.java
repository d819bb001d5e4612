package com.dw.btime.dto.community;

import java.io.Serializable;

public class Expert implements Serializable {

    private static final long serialVersionUID = 1L;
}
