/*
 * Serializable group of PasterInfo entries with a text description; the list field is named
 * pasterInfoJson but holds PasterInfo objects, not JSON text.
 */
package com.dw.btime.dto.event;

import java.util.List;
import java.io.Serializable;

public class EventPasterGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<PasterInfo> pasterInfoJson;

    public List<PasterInfo> getPasterInfoJson() {
        return pasterInfoJson;
    }

    private String desc;

    public String getDesc() {
        return desc;
    }
}
