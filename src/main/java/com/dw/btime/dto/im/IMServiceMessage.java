/*
 * Carries one service message: messageType, postProc, mid, agentId, a Long creation time, content,
 * direction and serviceType. Only getters are declared, so the fields are never assigned inside
 * this class.
 */
package com.dw.btime.dto.im;

import java.io.Serializable;

public class IMServiceMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer messageType;

    public Integer getMessageType() {
        return messageType;
    }

    private Integer postProc;

    public Integer getPostProc() {
        return postProc;
    }

    private Long mid;

    public Long getMid() {
        return mid;
    }

    private Long agentId;

    public Long getAgentId() {
        return agentId;
    }

    private Long creationDate;

    public Long getCreationDate() {
        return creationDate;
    }

    private String content;

    public String getContent() {
        return content;
    }

    /**
     * An Integer like the other codes here, so a missing direction reads as null, and unboxing it
     * to int throws NullPointerException.
     */
    private Integer direction;

    public Integer getDirection() {
        return direction;
    }

    private Integer serviceType;

    public Integer getServiceType() {
        return serviceType;
    }
}
