package com.dw.btime.dto.activity;

import java.io.Serializable;

public class Activity implements Serializable {

    private static final long serialVersionUID = 1L;
}
