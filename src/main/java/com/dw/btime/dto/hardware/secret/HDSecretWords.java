package com.dw.btime.dto.hardware.secret;

import java.io.Serializable;

public class HDSecretWords implements Serializable {

    private static final long serialVersionUID = 1L;
}
