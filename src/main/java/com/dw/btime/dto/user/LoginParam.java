package com.dw.btime.dto.user;

import java.io.Serializable;

public class LoginParam implements Serializable {

    private static final long serialVersionUID = 1L;
}
