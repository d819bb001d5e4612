/*
 * Serializable card holding a title and a list of Question objects.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.idea.Question;
import java.util.List;
import java.io.Serializable;

public class UserAnswerCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }

    /**
     * The getter returns the stored list itself, or null.
     */
    private List<Question> list;

    public List<Question> getList() {
        return list;
    }
}
