/*
 * Payload holding a list of AISAlarmData entries; the list is null until it is set.
 */
package com.dw.btime.dto.hardware.im;

import java.util.List;

public class AISAlarmListRespData {
    /**
     * 数据列表
     */
    private List<AISAlarmData> list;

    public List<AISAlarmData> getList() {
        return list;
    }

    public void setList(List<AISAlarmData> list) {
        this.list = list;
    }
}
