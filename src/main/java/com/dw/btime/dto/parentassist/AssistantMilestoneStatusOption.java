/*
 * Serializable option with an optionId, title and type code, all nullable and read-only through
 * getters. This class defines no allowed values for optionId or type.
 */
package com.dw.btime.dto.parentassist;

import java.io.Serializable;

public class AssistantMilestoneStatusOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer optionId;

    public Integer getOptionId() {
        return optionId;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }
}
