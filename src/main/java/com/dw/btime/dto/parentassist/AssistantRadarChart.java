/*
 * Serializable reference to a radar chart by rcId, together with its help text; the milestone
 * detail holds one of these.
 */
package com.dw.btime.dto.parentassist;

import java.io.Serializable;

public class AssistantRadarChart implements Serializable{

    private Integer rcId;
    private String help;

    public Integer getRcId() {
        return rcId;
    }

    public void setRcId(Integer rcId) {
        this.rcId = rcId;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }
}
