/*
 * CommonRes response carrying one Answer, returned unchanged by getAnswer.
 */
package com.dw.btime.dto.idea;

import com.bravero.webser.commons.api.CommonRes;

public class AnswerRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Answer answer;

    public Answer getAnswer() {
        return answer;
    }
}
