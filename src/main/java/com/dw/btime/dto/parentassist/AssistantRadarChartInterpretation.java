/*
 * Serializable interpretation block with a url, status, buttonTitle and official text, a list of
 * overallContents strings and a list of AssistantInterpretation entries, all read-only.
 */
package com.dw.btime.dto.parentassist;

import java.util.List;
import java.io.Serializable;

public class AssistantRadarChartInterpretation implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    public String getUrl() {
        return url;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    private String buttonTitle;

    public String getButtonTitle() {
        return buttonTitle;
    }

    /**
     * Both lists are returned as stored, not copied, and may be null when absent.
     */
    private List<String> overallContents;

    public List<String> getOverallContents() {
        return overallContents;
    }

    private List<AssistantInterpretation> interpretations;

    public List<AssistantInterpretation> getInterpretations() {
        return interpretations;
    }

    private String official;

    public String getOfficial() {
        return official;
    }
}
