/*
 * Serializable holder of a TemplateInfo together with a Long timing and an Integer storyType, all
 * readable only and possibly null.
 */
package com.dw.btime.dto.bbstory;

import com.bravero.webser.bbstory.api.TemplateInfo;
import java.io.Serializable;

public class BBStoryData implements Serializable {

    private static final long serialVersionUID = 1L;

    private TemplateInfo templateInfo;

    public TemplateInfo getTemplateInfo() {
        return templateInfo;
    }

    private Long timing;

    public Long getTiming() {
        return timing;
    }

    private Integer storyType;

    public Integer getStoryType() {
        return storyType;
    }
}
