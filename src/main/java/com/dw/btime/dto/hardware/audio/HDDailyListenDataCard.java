/*
 * Card wrapping a list of HDDailyListenData; getList returns the stored list itself, which is null
 * until setList is called.
 */
package com.dw.btime.dto.hardware.audio;

import com.dw.btime.dto.hardware.base.HDBaseObj;

import java.util.List;

public class HDDailyListenDataCard extends HDBaseObj {
    private List<HDDailyListenData> list;

    public List<HDDailyListenData> getList() {
        return list;
    }

    public void setList(List<HDDailyListenData> list) {
        this.list = list;
    }
}
