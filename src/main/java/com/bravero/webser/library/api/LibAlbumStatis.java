/*
 * Plain holder of play statistics for one album on one business day: the album id, a total play
 * count, a seven-day play count and the day itself.
 */
package com.bravero.webser.library.api;

import java.util.Date;

public class LibAlbumStatis {
    private Integer albumId;
    private Long playCount;
    /**
     * Stored apart from playCount. Neither count is derived from the other here, so the caller
     * must fill both.
     */
    private Long playCount7Day;
    private Date bizDay;
    
    
	public Integer getAlbumId() {
		return albumId;
	}
	public void setAlbumId(Integer albumId) {
		this.albumId = albumId;
	}
	
	public Long getPlayCount() {
		return playCount;
	}
	public void setPlayCount(Long playCount) {
		this.playCount = playCount;
	}
	public Long getPlayCount7Day() {
		return playCount7Day;
	}
	public void setPlayCount7Day(Long playCount7Day) {
		this.playCount7Day = playCount7Day;
	}
	public Date getBizDay() {
		return bizDay;
	}
	public void setBizDay(Date bizDay) {
		this.bizDay = bizDay;
	}
    
    
}
