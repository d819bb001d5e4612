package com.dw.btime.dto.community.opt;

import java.io.Serializable;

public class PostSearchBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
