/*
 * Serializable card with only a title string, readable through a getter and set by no method here.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;

public class UserBaseCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }
}
