package com.dw.btime.dto.idea;

import java.io.Serializable;

public class QuestionData implements Serializable {

    private static final long serialVersionUID = 1L;
}
