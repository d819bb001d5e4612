/*
 * Serializable group of ParentTask entries labelled with a week number and a title; only getters
 * are declared.
 */
package com.bravero.webser.parentassist.api;

import com.dw.btime.dto.parentassist.ParentTask;
import java.util.List;
import java.io.Serializable;

public class ParentTaskCompletedItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Integer; null when no week is set.
     */
    private Integer week;

    public Integer getWeek() {
        return week;
    }

    private List<ParentTask> list;

    public List<ParentTask> getList() {
        return list;
    }

    private String title;

    public String getTitle() {
        return title;
    }
}
