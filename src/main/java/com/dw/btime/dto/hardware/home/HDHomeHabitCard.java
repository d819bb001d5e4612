package com.dw.btime.dto.hardware.home;

import java.util.List;
import java.io.Serializable;

public class HDHomeHabitCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<HDHomeHabitItem> habitItems;

    public List<HDHomeHabitItem> getHabitItems() {
        return habitItems;
    }

    private String url;

    public String getUrl() {
        return url;
    }
}
