/*
 * CommonRes response adding a Boolean isRegister. It may be null, so using it directly in a
 * condition can throw NullPointerException.
 */
package com.dw.btime.dto.identification;

import com.bravero.webser.commons.api.CommonRes;

public class IdentValidationCodeRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Boolean isRegister;

    public Boolean getIsRegister() {
        return isRegister;
    }

}
