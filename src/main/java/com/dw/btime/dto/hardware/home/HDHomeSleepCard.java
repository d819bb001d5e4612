/*
 * Holds an untyped List of sleep items, read back as is through its only getter.
 */
package com.dw.btime.dto.hardware.home;

import java.util.List;
import java.io.Serializable;

public class HDHomeSleepCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private List sleepItems;

    public List getSleepItems() {
        return sleepItems;
    }
}
