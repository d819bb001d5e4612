package com.dw.btime.dto.feedback;

import java.io.Serializable;

public class Feedback implements Serializable {

    private static final long serialVersionUID = 1L;
}
