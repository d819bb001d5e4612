/*
 * Extends ParentingBaseCard with a tip's text, source, tools, background and three alternative
 * strings. It is a plain holder: setters store what they are given and getters hand it back
 * unchanged. There is no defaulting or validation, so an unset field reads as null.
 */
package com.bravero.webser.parenting.api;

import com.dw.btime.dto.parenting.ParentingBaseCard;
import com.dw.btime.dto.parenting.ParentingTool;
import java.util.List;

public class ParentingTipCard extends  ParentingBaseCard {

    private String greetings;

    /**
     * Boxed Long, so a card built without setTipId carries null rather than 0.
     */
    private Long tipId;

    private String content;

    private String source;

    /**
     * Stored by reference, so the caller's list and this card share one list object, and changes
     * made through either are visible through the other.
     */
    private List<ParentingTool> toolList;


    private String background;

    /**
     * Three strings held side by side; the card does not choose among them, so whoever reads it
     * must pick the uncompleted, completed or default string itself.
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
