/*
 * Describes a playlist for the API layer, extending LibBaseItem with its link, album fields, play
 * counts, audio items, ordering, top-placement window, age bounds and tracking data. All state is
 * plain fields whose getters and setters store and return references as given. The fixed
 * serialVersionUID keeps serialized instances readable after compatible changes such as added
 * fields.
 */
package com.bravero.webser.library.api;

import com.dw.btime.dto.ad.AdTrackApi;

import java.util.Date;
import java.util.List;

public class LibPlaylist extends LibBaseItem{
	private static final long serialVersionUID = 1L;
	
	private String url;
	private Integer libAlbumId;
	private String libAlbumName;
	private String libAlbumSecret;

	/**
	 * Boxed counts, so null means not filled in, which is not the same as a count of zero.
	 */
	private Integer playNumOnYesterday;
	private Integer playNumOnWeek;
	
	/**
	 * The getter hands out the same list that was set, so adding to it changes this playlist.
	 */
	private List<LibAudio> audioList;

	private Integer order;
	/**
	 * The top window is two independent dates; no check here keeps start before end or requires
	 * both to be present.
	 */
	private Date topStartTime;
	private Date topEndTime;
	private String suitableAge;

	/**
	 * trackApiIds is a single String while trackApiList holds AdTrackApi objects; nothing in this
	 * class keeps the two in step, so setting one leaves the other as it was.
	 */
	private String trackApiIds;

	/**
	 * Two start/end pairs held as boxed Integers; nothing here checks that a start is not greater
	 * than its end.
	 */
	private Integer preStart;
	private Integer preEnd;
	private Integer babyStart;
	private Integer babyEnd;
	
	private List<AdTrackApi> trackApiList;
	
	private String extrInfo;

	public Integer getPreStart() {
		return preStart;
	}

	public void setPreStart(Integer preStart) {
		this.preStart = preStart;
	}

	public Integer getPreEnd() {
		return preEnd;
	}

	public void setPreEnd(Integer preEnd) {
		this.preEnd = preEnd;
	}

	public Integer getBabyStart() {
		return babyStart;
	}

	public void setBabyStart(Integer babyStart) {
		this.babyStart = babyStart;
	}

	public Integer getBabyEnd() {
		return babyEnd;
	}

	public void setBabyEnd(Integer babyEnd) {
		this.babyEnd = babyEnd;
	}

	public Integer getLibAlbumId() {
		return libAlbumId;
	}

	public void setLibAlbumId(Integer libAlbumId) {
		this.libAlbumId = libAlbumId;
	}

	public String getLibAlbumName() {
		return libAlbumName;
	}

	public void setLibAlbumName(String libAlbumName) {
		this.libAlbumName = libAlbumName;
	}

	public String getLibAlbumSecret() {
		return libAlbumSecret;
	}

	public void setLibAlbumSecret(String libAlbumSecret) {
		this.libAlbumSecret = libAlbumSecret;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Integer getPlayNumOnYesterday() {
		return playNumOnYesterday;
	}

	public void setPlayNumOnYesterday(Integer playNumOnYesterday) {
		this.playNumOnYesterday = playNumOnYesterday;
	}

	public Integer getPlayNumOnWeek() {
		return playNumOnWeek;
	}

	public void setPlayNumOnWeek(Integer playNumOnWeek) {
		this.playNumOnWeek = playNumOnWeek;
	}

	public List<LibAudio> getAudioList() {
		return audioList;
	}

	public void setAudioList(List<LibAudio> audioList) {
		this.audioList = audioList;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public Date getTopStartTime() {
		return topStartTime;
	}

	public void setTopStartTime(Date topStartTime) {
		this.topStartTime = topStartTime;
	}

	public Date getTopEndTime() {
		return topEndTime;
	}

	public void setTopEndTime(Date topEndTime) {
		this.topEndTime = topEndTime;
	}

	public String getSuitableAge() {
		return suitableAge;
	}

	public void setSuitableAge(String suitableAge) {
		this.suitableAge = suitableAge;
	}

	public String getTrackApiIds() {
		return trackApiIds;
	}

	public void setTrackApiIds(String trackApiIds) {
		this.trackApiIds = trackApiIds;
	}

	public List<AdTrackApi> getTrackApiList() {
		return trackApiList;
	}

	public void setTrackApiList(List<AdTrackApi> trackApiList) {
		this.trackApiList = trackApiList;
	}

	public String getExtrInfo() {
		return extrInfo;
	}

	public void setExtrInfo(String extrInfo) {
		this.extrInfo = extrInfo;
	}

	
	
}
