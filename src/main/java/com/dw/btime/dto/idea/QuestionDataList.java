/*
 * Serializable wrapper around a list of QuestionData. getList returns the stored reference.
 */
package com.dw.btime.dto.idea;

import java.util.List;
import java.io.Serializable;

public class QuestionDataList implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<QuestionData> list;

    public List<QuestionData> getList() {
        return list;
    }
}
