/*
 * Tip card over ParentingBaseCard that holds a tip id, content and source text, a tool list,
 * background and greeting text, and three alternative strings. Each accessor reads or writes its
 * field directly.
 */
package com.dw.btime.dto.parenting;

import java.util.List;

public class ParentingTipCard extends ParentingBaseCard{

    private Long tipId;
    private String content;
    /**
     * source here is a String, unlike the Integer source field on the task type.
     */
    private String source;
    /**
     * toolList holds the same ParentingTool type as the pregnancy tip card's list.
     */
    private List<ParentingTool> toolList;
    private String background;
    private String greetings;
    /**
     * uncompletedString, completedString and defaultString are three stored options, and this
     * class never chooses among them, so the code that reads the card decides which one applies.
     */
    private String uncompletedString;
    private String completedString;
    private String defaultString;

    public String getGreetings() {
        return greetings;
    }

    public void setGreetings(String greetings) {
        this.greetings = greetings;
    }

    public Long getTipId() {
        return tipId;
    }

    public void setTipId(Long tipId) {
        this.tipId = tipId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<ParentingTool> getToolList() {
        return toolList;
    }

    public void setToolList(List<ParentingTool> toolList) {
        this.toolList = toolList;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getUncompletedString() {
        return uncompletedString;
    }

    public void setUncompletedString(String uncompletedString) {
        this.uncompletedString = uncompletedString;
    }

    public String getCompletedString() {
        return completedString;
    }

    public void setCompletedString(String completedString) {
        this.completedString = completedString;
    }

    public String getDefaultString() {
        return defaultString;
    }

    public void setDefaultString(String defaultString) {
        this.defaultString = defaultString;
    }
}
