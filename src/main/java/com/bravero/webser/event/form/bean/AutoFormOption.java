/*
 * Mutable option with an Integer id and its content text. The answer beans AutoFormResult and
 * FormAnswer hold the chosen option as a Long instead, so matching them needs a conversion.
 */
package com.bravero.webser.event.form.bean;

public class AutoFormOption {
    private Integer optionId;
    private String content;

    public Integer getOptionId() {
        return optionId;
    }

    public void setOptionId(Integer optionId) {
        this.optionId = optionId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
