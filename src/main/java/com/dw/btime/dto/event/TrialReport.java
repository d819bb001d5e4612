/*
 * Serializable trial report: id, uid and tid, photos as FileData, a default TrialScore and a list
 * of scores, experience and advantage texts, an add time, a UserData, a title and a share value.
 * Settable fields are photos, uid, tid, trialExperience, advantage, trialScores and
 * shareToCommunity; the rest are read-only through this class.
 */
package com.dw.btime.dto.event;

import com.bravero.webser.user.api.UserData;
import com.dw.btime.dto.file.FileData;
import java.util.Date;
import java.util.List;
import java.io.Serializable;

public class TrialReport implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    private List<FileData> photos;

    public List<FileData> getPhotos() {
        return photos;
    }

    /**
     * Stores the given list by reference, so later changes to the caller's list change this
     * report; null is accepted.
     */
    public void setPhotos(List<FileData> photos) {
        this.photos = photos;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private Long uid;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    private Long tid;

    public Long getTid() {
        return tid;
    }

    public void setTid(Long tid) {
        this.tid = tid;
    }

    /**
     * defaultTrialScore is separate from trialScores; setTrialScores does not change it.
     */
    private TrialScore defaultTrialScore;

    public TrialScore getDefaultTrialScore() {
        return defaultTrialScore;
    }

    private String trialExperience;

    public String getTrialExperience() {
        return trialExperience;
    }

    public void setTrialExperience(String trialExperience) {
        this.trialExperience = trialExperience;
    }

    private String advantage;

    public String getAdvantage() {
        return advantage;
    }

    public void setAdvantage(String advantage) {
        this.advantage = advantage;
    }

    private Date addTime;

    public Date getAddTime() {
        return addTime;
    }

    /**
     * userData is held apart from uid; setUid does not update it.
     */
    private UserData userData;

    public UserData getUserData() {
        return userData;
    }

    private String trialTitle;

    public String getTrialTitle() {
        return trialTitle;
    }

    private List<TrialScore> trialScores;

    public List<TrialScore> getTrialScores() {
        return trialScores;
    }

    public void setTrialScores(List<TrialScore> trialScores) {
        this.trialScores = trialScores;
    }

    /**
     * Has a setter but no getter, so callers can set it but cannot read it back through this
     * class.
     */
    private Integer shareToCommunity;

    public void setShareToCommunity(Integer shareToCommunity) {
        this.shareToCommunity = shareToCommunity;
    }
}
