/*
 * Write-only holder for invite SMS data. Callers set a type, message content and a list of phone
 * numbers, but the class declares no getters to read them back.
 */
package com.dw.btime.dto.litclass;

import java.util.List;
import java.io.Serializable;

public class LitClassInviteSMSData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer type;

    public void setType(Integer type) {
        this.type = type;
    }

    private String content;

    public void setContent(String content) {
        this.content = content;
    }

    private List<String> phones;

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }
}
