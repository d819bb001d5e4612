package com.dw.btime.dto.hardware.home;

import java.util.List;
import java.io.Serializable;

public class HDHomeDailyListenCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<HDHomeDailyListenItem> dailyListenItems;

    public List<HDHomeDailyListenItem> getDailyListenItems() {
        return dailyListenItems;
    }
}
