/*
 * Plain holder of per-audio statistics for a business day: the audio id, its play count and an
 * average duration.
 */
package com.bravero.webser.library.api;

import java.util.Date;

public class LibAudioStatis {
    private Integer audioId;
    private Long playCount;
    /**
     * A Double so the average can hold a fraction. Its unit is not fixed by this class.
     */
    private Double avgDuration;
    private Date bizDay;
    
    
	public Integer getAudioId() {
		return audioId;
	}
	public void setAudioId(Integer audioId) {
		this.audioId = audioId;
	}
	public Long getPlayCount() {
		return playCount;
	}
	public void setPlayCount(Long playCount) {
		this.playCount = playCount;
	}
	public Double getAvgDuration() {
		return avgDuration;
	}
	public void setAvgDuration(Double avgDuration) {
		this.avgDuration = avgDuration;
	}
	public Date getBizDay() {
		return bizDay;
	}
	public void setBizDay(Date bizDay) {
		this.bizDay = bizDay;
	}
    
    
}
