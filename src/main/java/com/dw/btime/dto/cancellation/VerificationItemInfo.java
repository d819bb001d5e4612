/*
 * One verification entry made of a des text and a title, exposed through getters only.
 */
package com.dw.btime.dto.cancellation;

import java.io.Serializable;

public class VerificationItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String des;

    public String getDes() {
        return des;
    }

    private String title;

    public String getTitle() {
        return title;
    }
}
