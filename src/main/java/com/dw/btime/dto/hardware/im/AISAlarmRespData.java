/*
 * Holds one nullable Integer status, exposed only through a getter.
 */
package com.dw.btime.dto.hardware.im;

import java.io.Serializable;

public class AISAlarmRespData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer status;

    public Integer getStatus() {
        return status;
    }
}
