/*
 * Describes one chapter: a list of duration ranges, its course id and name, media urls and display
 * fields. Seven members have setters and can be rewritten after loading: seekList, courseId,
 * courseName, seekDuration, duration, url and mediaUrl. The rest are read-only through methods and
 * stay null until deserialized.
 */
package com.dw.btime.dto.parenting;

import java.util.List;
import java.io.Serializable;

public class ParentingCourseChapter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each entry is a CourseDurationBean start/end pair; the list may be null or empty, so check
     * for null before iterating.
     */
    private List<CourseDurationBean> seekList;

    public List<CourseDurationBean> getSeekList() {
        return seekList;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getSeekList.
     */
    public void setSeekList(List<CourseDurationBean> seekList) {
        this.seekList = seekList;
    }

    private Long chapterId;

    public Long getChapterId() {
        return chapterId;
    }

    private Long courseId;

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    private String courseName;

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    /**
     * seekDuration and duration are independent Integers; nothing here keeps seekDuration within
     * duration.
     */
    private Integer seekDuration;

    public Integer getSeekDuration() {
        return seekDuration;
    }

    public void setSeekDuration(Integer seekDuration) {
        this.seekDuration = seekDuration;
    }

    private Integer duration;

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private String mediaUrl;

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    private String name;

    public String getName() {
        return name;
    }

    private String cover;

    public String getCover() {
        return cover;
    }

    private String secret;

    public String getSecret() {
        return secret;
    }

    /**
     * allowTry is a boxed Integer, so test it with equals or after a null check rather than
     * unboxing it directly.
     */
    private Integer allowTry;

    public Integer getAllowTry() {
        return allowTry;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String contentUrl;

    public String getContentUrl() {
        return contentUrl;
    }

    private Long videoSize;

    public Long getVideoSize() {
        return videoSize;
    }

    private String qbb6Url;

    public String getQbb6Url() {
        return qbb6Url;
    }
}
