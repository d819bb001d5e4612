/*
 * Serializable card record that links a Long cardID and a String cardNum to a cid and a sid, with
 * an Integer status. The class declares getters only, so it gives no way to change these values.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

public class StudentCardInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long cardID;

    public Long getCardID() {
        return cardID;
    }

    private Long cid;

    public Long getCid() {
        return cid;
    }

    private Long sid;

    public Long getSid() {
        return sid;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    private String cardNum;

    public String getCardNum() {
        return cardNum;
    }
}
