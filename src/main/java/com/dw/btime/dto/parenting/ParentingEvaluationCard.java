/*
 * Extends ParentingBaseCard with a completed flag, content and completedContent texts, and a url;
 * completed is the only field with a setter.
 */
package com.dw.btime.dto.parenting;

public class ParentingEvaluationCard extends ParentingBaseCard {

    private static final long serialVersionUID = 1L;

    private Integer completed;

    public Integer getCompleted() {
        return completed;
    }

    /**
     * Stores the Integer as given, including null; no range is checked.
     */
    public void setCompleted(Integer completed) {
        this.completed = completed;
    }

    private String content;

    public String getContent() {
        return content;
    }

    private String completedContent;

    public String getCompletedContent() {
        return completedContent;
    }

    private String url;

    public String getUrl() {
        return url;
    }
}
