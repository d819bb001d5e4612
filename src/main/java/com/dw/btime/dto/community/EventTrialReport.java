/*
 * Serializable holder that pairs one EventTopic with a list of TrialReport entries, plus an icon
 * string and a url string. Its setters store the references they are given, and its getters return
 * them without copying or checks.
 */
package com.dw.btime.dto.community;

import com.bravero.webser.event.api.EventTopic;
import com.dw.btime.dto.event.TrialReport;

import java.io.Serializable;
import java.util.List;

public class EventTrialReport implements Serializable{

    private String      topicIcon;
    private EventTopic  eventTopic;
    /**
     * Stays null until setReports is called; later changes to the caller's list show through.
     */
    private List<TrialReport> reports;
    private String      url;

    public String getTopicIcon() {
        return topicIcon;
    }

    public void setTopicIcon(String topicIcon) {
        this.topicIcon = topicIcon;
    }

    public EventTopic getEventTopic() {
        return eventTopic;
    }

    public void setEventTopic(EventTopic eventTopic) {
        this.eventTopic = eventTopic;
    }

    public List<TrialReport> getReports() {
        return reports;
    }

    public void setReports(List<TrialReport> reports) {
        this.reports = reports;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
