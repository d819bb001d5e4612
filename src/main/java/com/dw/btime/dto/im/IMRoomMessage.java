/*
 * Carries one room message: type, postProc, mid, room and author ids, a Long creation time, text
 * content and status. Only getters exist and nothing here assigns a field, so a plainly
 * constructed instance returns null from every getter.
 */
package com.dw.btime.dto.im;

import java.io.Serializable;

public class IMRoomMessage implements Serializable {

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

    private Long roomId;

    public Long getRoomId() {
        return roomId;
    }

    private Long createdBy;

    public Long getCreatedBy() {
        return createdBy;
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
