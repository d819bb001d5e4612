/*
 * Response wrapper carrying one AssistantInterpretationOpt under the name data alongside what
 * CommonRes holds; data is null until set.
 */
package com.bravero.webser.parentassist.opt;

import com.bravero.webser.commons.api.CommonRes;

/**
 * 内容解读
 */
public class AssistantInterpretationOptRes extends CommonRes {

    private AssistantInterpretationOpt data;

    public AssistantInterpretationOpt getData() {
        return data;
    }

    public void setData(AssistantInterpretationOpt data) {
        this.data = data;
    }
}
