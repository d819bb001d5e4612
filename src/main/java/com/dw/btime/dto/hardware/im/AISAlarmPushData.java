/*
 * Wraps a list of AISAlarmData entries; the list has a setter but no getter.
 */
package com.dw.btime.dto.hardware.im;

import java.util.List;
import java.io.Serializable;

public class AISAlarmPushData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<AISAlarmData> list;

    public void setList(List<AISAlarmData> list) {
        this.list = list;
    }
}
