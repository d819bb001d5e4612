package com.dw.btime.dto.bbstory;

import java.io.Serializable;

public class BBStoryTemplateSampleInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
