package com.dw.btime.dto.msg.model;

import java.io.Serializable;

public class UserMsg implements Serializable {

    private static final long serialVersionUID = 1L;
}
