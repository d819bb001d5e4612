/*
 * Card that holds a list of reading entries over the shared ParentingBaseCard fields; the setter
 * keeps the list reference it is given.
 */
package com.dw.btime.dto.parenting;

import java.util.List;

public class ParentingReadingCard extends ParentingBaseCard{

    private List<ParentingReading> readings;

    public List<ParentingReading> getReadings() {
        return readings;
    }

    public void setReadings(List<ParentingReading> readings) {
        this.readings = readings;
    }
}
