/*
 * Extends ParentingBaseCard with the fields for one association card: aid, a topic and a topic
 * title, a count held as text, a logo, a list of message entries, and an ad id with a list of
 * AdTrackApi entries. It holds no logic, since every field is a plain property with a getter and
 * setter pair. Every field is a reference type without an initializer, so each stays null until
 * its setter is called.
 */
package com.bravero.webser.parenting.api;

import com.dw.btime.dto.parenting.ParentingAssociationCardMsg;
import com.dw.btime.dto.parenting.ParentingBaseCard;
import com.dw.btime.dto.ad.AdTrackApi;

import java.util.List;

public class ParentingAssociationCard extends ParentingBaseCard {

    private Long aid;
    private String topic;
    /**
     * Holds the attend count as a String, so any number formatting must be done before it is set
     * here.
     */
    private String attendCountStr;
    private String logo;
    private List<ParentingAssociationCardMsg> msgs;
    private String topicTitle;
    private Long adId;
    private List<AdTrackApi> trackApiList;

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getAttendCountStr() {
        return attendCountStr;
    }

    public void setAttendCountStr(String attendCountStr) {
        this.attendCountStr = attendCountStr;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public List<ParentingAssociationCardMsg> getMsgs() {
        return msgs;
    }

    public void setMsgs(List<ParentingAssociationCardMsg> msgs) {
        this.msgs = msgs;
    }


    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public Long getAdId() {
        return adId;
    }

    public void setAdId(Long adId) {
        this.adId = adId;
    }

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    /**
     * Stores the given list reference itself, with no copy made; null is accepted and simply kept.
     */
    public void setTrackApiList(List<AdTrackApi> trackApiList) {
        this.trackApiList = trackApiList;
    }

}
