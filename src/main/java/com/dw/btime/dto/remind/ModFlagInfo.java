/*
 * Holds a single Boolean flagNew, which, being boxed, may be null as well as true or false.
 */
package com.dw.btime.dto.remind;

import java.io.Serializable;

public class ModFlagInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean flagNew;

    public Boolean getFlagNew() {
        return flagNew;
    }
}
