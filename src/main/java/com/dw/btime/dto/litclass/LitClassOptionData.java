/*
 * Mutable option record with a serverDefinate value, content text and status, each with a getter
 * and setter and each null until set.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

public class LitClassOptionData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Integer; the same field name appears on HomeWorkSubmitType, where it has only a
     * getter.
     */
    private Integer serverDefinate;

    public Integer getServerDefinate() {
        return serverDefinate;
    }

    public void setServerDefinate(Integer serverDefinate) {
        this.serverDefinate = serverDefinate;
    }

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
