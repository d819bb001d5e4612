/*
 * Serializable wrapper around a single des string, null until deserialization fills it.
 */
package com.dw.btime.dto.parentassist;

import java.io.Serializable;

public class ParentTip implements Serializable {

    private static final long serialVersionUID = 1L;

    private String des;

    public String getDes() {
        return des;
    }
}
