/*
 * Home card built on HDHomeBaseCard that adds a list of HDHomeHabitItem entries.
 */
package com.dw.btime.dto.hardware.home;

import java.util.List;

public class HDHomeHabitCard extends HDHomeBaseCard {

    private static final long serialVersionUID = 1L;

    private List<HDHomeHabitItem> habitItems;

    public List<HDHomeHabitItem> getHabitItems() {
        return habitItems;
    }
}
