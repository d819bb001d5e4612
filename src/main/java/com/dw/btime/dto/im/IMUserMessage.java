/*
 * Carries one direct message between two users: type, postProc, mid, toUser and fromUser ids, a
 * Long creation time, content and status. Every field is a reference type reached only through a
 * getter, so each may be null.
 */
package com.dw.btime.dto.im;

import java.io.Serializable;

public class IMUserMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer type;

    public Integer getType() {
        return type;
    }

    private Integer postProc;

    public Integer getPostProc() {
        return postProc;
    }

    private Long mid;

    public Long getMid() {
        return mid;
    }

    private Long toUser;

    public Long getToUser() {
        return toUser;
    }

    private Long fromUser;

    public Long getFromUser() {
        return fromUser;
    }

    private Long creationDate;

    public Long getCreationDate() {
        return creationDate;
    }

    private String content;

    public String getContent() {
        return content;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }
}
