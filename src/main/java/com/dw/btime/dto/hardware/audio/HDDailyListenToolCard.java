/*
 * Card wrapping a list of HDTools, the same shape as HDDailyListenNavCard; the list is null until
 * setList is called.
 */
package com.dw.btime.dto.hardware.audio;

import com.dw.btime.dto.hardware.base.HDBaseObj;

import java.util.List;

public class HDDailyListenToolCard extends HDBaseObj {
    private List<HDTools> list;

    public List<HDTools> getList() {
        return list;
    }

    public void setList(List<HDTools> list) {
        this.list = list;
    }
}
