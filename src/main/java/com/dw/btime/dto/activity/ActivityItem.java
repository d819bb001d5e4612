package com.dw.btime.dto.activity;

import java.io.Serializable;

public class ActivityItem implements Serializable {

    private static final long serialVersionUID = 1L;
}
