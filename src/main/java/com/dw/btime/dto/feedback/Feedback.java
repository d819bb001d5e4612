/*
 * Write-only holder for a content string and a contact string; the class offers setters but no
 * getters, and neither value is checked.
 */
package com.dw.btime.dto.feedback;

import java.io.Serializable;

public class Feedback implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;

    public void setContent(String content) {
        this.content = content;
    }

    private String contact;

    public void setContact(String contact) {
        this.contact = contact;
    }
}
