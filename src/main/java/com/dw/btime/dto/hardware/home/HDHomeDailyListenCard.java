/*
 * Home card that inherits the HDHomeBaseCard fields and adds a list of HDHomeDailyListenItem
 * entries.
 */
package com.dw.btime.dto.hardware.home;

import java.util.List;

public class HDHomeDailyListenCard extends HDHomeBaseCard {

    private static final long serialVersionUID = 1L;

    private List<HDHomeDailyListenItem> dailyListenItems;

    public List<HDHomeDailyListenItem> getDailyListenItems() {
        return dailyListenItems;
    }
}
