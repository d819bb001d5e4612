/*
 * Serializable holder of a single qa_content string, read through getQa_content.
 */
package com.dw.btime.dto.im;

import java.io.Serializable;

public class AIQuestionAnswer implements Serializable {

    private static final long serialVersionUID = 1L;

    private String qa_content;

    public String getQa_content() {
        return qa_content;
    }
}
